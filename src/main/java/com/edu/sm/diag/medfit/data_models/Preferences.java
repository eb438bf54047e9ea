package com.edu.sm.diag.medfit.data_models;

public final class Preferences {

    public int score = 0;
    public boolean found = false;
    /**
     * The dynamic link defaults to an empty string, not null.
     */
    public String dynamicLink = "";

    public Preferences(){}

}
