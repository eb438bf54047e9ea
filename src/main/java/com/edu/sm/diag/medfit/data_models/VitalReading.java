package com.edu.sm.diag.medfit.data_models;

/**
 * Plain holder for one stored notification; only type, title, timestamp, serverNotifId, post and
 * message can be read from outside.
 */
public final class VitalReading {

    private int notifId;
    public int type;
    private int quizId;
    private int viewed;
    private int updated;
    public String title;
    public long timestamp;
    public String serverNotifId;
    public FeedItem post;
    public String message;

    public VitalReading(int notifId, int type, int quizId, int viewed, int updated, FeedItem post,
                        String serverNotifId, long timestamp,String title,String message) {
        this.notifId = notifId;
        this.type = type;
        this.quizId = quizId;
        this.viewed = viewed;
        this.updated = updated;
        this.post = post;
        this.serverNotifId = serverNotifId;
        this.title = title;
        this.message = message;
        this.timestamp = timestamp;
    }
}
