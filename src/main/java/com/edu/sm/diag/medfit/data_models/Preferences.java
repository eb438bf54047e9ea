package com.edu.sm.diag.medfit.data_models;

public final class Preferences {

    public int count = 0;
    public boolean enabled = false;
    /**
     * The label defaults to an empty string, not null.
     */
    public String label = "";

    public Preferences(){}

}
