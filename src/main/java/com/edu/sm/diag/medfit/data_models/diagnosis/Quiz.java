package com.edu.sm.diag.medfit.data_models.diagnosis;

/**
 * Plain holder for a diagnostic quiz as stored in tbl_diagnostics; key is its quiz id.
 */
public final class Quiz {

    public String title;
    public String details;
    public String imageUrl;
    public String key;
    public boolean isGiven;
    public String evaluator;
    public String testQuote;
    public String hexColor;
    public String doctorQual;

    public Quiz(String title, String details, String imageUrl, String key, boolean isGiven,
                String evaluator, String testQuote, String hexColor, String doctorQual) {

        this.title = title;
        this.details = details;
        this.imageUrl = imageUrl;
        this.key = key;
        this.isGiven = isGiven;
        this.evaluator = evaluator;
        this.testQuote = testQuote;
        this.hexColor = hexColor;
        this.doctorQual = doctorQual;
    }
}
