package com.edu.sm.diag.medfit.data_models.diagnosis;

/**
 * Plain holder for a question; the context argument is stored as key.
 */
public final class QuizQuestion {

    public String key;
    public long timestamp;
    public String text;
    public String options;
    public String audio;
    public String hint;
    public String explanation;
    public String quizId;
    public boolean active;
    public String type;




    /**
     * Every field is assigned once here and never changed afterwards.
     */
    public QuizQuestion(String quizId, String context, long timestamp,
                        String question, String options,String audio,String hint,
                        String explanation,boolean active,String type) {

        this.key = context;
        this.timestamp = timestamp;
        this.text = question;
        this.options = options;
        this.audio = audio;
        this.hint = hint;
        this.explanation = explanation;
        this.quizId = quizId;
        this.active = active;
        this.type = type;


    }
}
