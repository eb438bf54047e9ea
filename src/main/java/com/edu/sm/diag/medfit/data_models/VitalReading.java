package com.edu.sm.diag.medfit.data_models;

/**
 * Plain holder for one reading; only id, status, timestamp, title, post and note can be read from
 * outside.
 */
public final class VitalReading {

    private int heartRate;
    public int id;
    private int systolic;
    private int diastolic;
    private int pulse;
    public String status;
    public long timestamp;
    public String title;
    public FeedItem post;
    public String note;

    /**
     * The explanation argument is stored as title.
     */
    public VitalReading(int heartRate, int id, int systolic, int diastolic, int pulse, FeedItem post,
                        String explanation, long timestamp,String status,String note) {
        this.heartRate = heartRate;
        this.id = id;
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.pulse = pulse;
        this.post = post;
        this.title = explanation;
        this.status = status;
        this.note = note;
        this.timestamp = timestamp;
    }
}
