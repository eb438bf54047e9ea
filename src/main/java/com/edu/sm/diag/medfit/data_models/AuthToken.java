package com.edu.sm.diag.medfit.data_models;

import com.edu.sm.diag.medfit.utilities.HelperMethods;

public final class AuthToken {


    public String answer;
    public String answeredBy;
    private String answerTime;

    public AuthToken(String answer, String timestamp, String answeredBy) {

        this.answer = answer;
        // The time is kept only as returned by formatTimestamp and is never exposed.
        this.answerTime = HelperMethods.formatTimestamp(timestamp);
        this.answeredBy = answeredBy;
    }


}
