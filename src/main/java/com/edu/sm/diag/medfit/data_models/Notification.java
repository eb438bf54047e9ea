package com.edu.sm.diag.medfit.data_models;

/**
 * A stored dynamic link as looked up: until one is found, the score is 0 and the link null.
 */
public final class Notification {

    public boolean found = false;
    public int quizScore = 0;
    public String dynamicLink;

    public Notification(){}

}
