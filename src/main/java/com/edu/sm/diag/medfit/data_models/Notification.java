package com.edu.sm.diag.medfit.data_models;

/**
 * A new notification is unread, has a count of 0 and a null message.
 */
public final class Notification {

    public boolean read = false;
    public int count = 0;
    public String message;

    public Notification(){}

}
