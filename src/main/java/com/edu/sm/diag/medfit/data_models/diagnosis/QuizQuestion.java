/*
 * Plain mutable holder for one diagnosis result. It has no behaviour of its own and is filled only
 * through the constructor or by direct field writes.
 */
package com.edu.sm.diag.medfit.data_models.diagnosis;

/**
 * Plain holder for a diagnosis result, one row of tbl_diag_results.
 */
public final class QuizQuestion {

    public String title;
    public long timestamp;
    public String docName;
    public String result;
    public String quizKey;
    public String imageUrl;
    public String summary;
    public String respKey;
    public boolean diagnosed;
    public String doctorQual;




    /**
     * respKey comes first here although it is declared near the end. Many adjacent String
     * parameters mean a swapped argument compiles unnoticed.
     */
    public QuizQuestion(String respKey, String title, long timestamp,
                        String docName, String result,String quizKey,String imageUrl,
                        String summary,boolean diagnosed,String doctorQual) {

        this.title = title;
        this.timestamp = timestamp;
        this.docName = docName;
        this.result = result;
        this.quizKey = quizKey;
        this.imageUrl = imageUrl;
        this.summary = summary;
        this.respKey = respKey;
        this.diagnosed = diagnosed;
        this.doctorQual = doctorQual;


    }
}
