/*
 * Firebase database model for one chat message. Firebase maps stored keys onto the public fields
 * by their exact names, so renaming MsgCtxt, Message, MsgFrom or MsgDate changes which keys are
 * read and written. @IgnoreExtraProperties lets unknown keys be skipped, and @Keep stops code
 * shrinking from stripping the class.
 */
package com.edu.sm.diag.medfit.data_models;

import android.support.annotation.Keep;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
@Keep
public class DialogChatMessage {

    public String MsgCtxt;
    public String Message;
    public String MsgFrom;
    public long MsgDate;

    public DialogChatMessage(String message, long msgDate, String from, String context) {
        this.Message = message;
        this.MsgDate = msgDate;
        this.MsgFrom = from;
        this.MsgCtxt = context;

    }

    public DialogChatMessage() {
        // no-argument constructor for Firebase deserialization
    }

    @Override
    public String toString() {

        return "Message: " + Message + "\nDate: " + MsgDate + "\nFrom: " + MsgFrom +
                "\nContext:" + MsgCtxt;
    }
}
