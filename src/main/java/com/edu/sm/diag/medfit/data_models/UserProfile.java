package com.edu.sm.diag.medfit.data_models;

// a simple class to hold values of a profile elements
public final class UserProfile {

    public String name;
    public String email;
    public String photo;
    public String handle;

    /**
     * Arguments are stored as given except the handle, which gets a leading ~.
     */
    public UserProfile(String name, String answer, String answeredBy, String questionKey) {

        this.name = name;
        this.email = answer;
        this.handle = "~"+answeredBy;
        this.photo = questionKey;
    }
}
