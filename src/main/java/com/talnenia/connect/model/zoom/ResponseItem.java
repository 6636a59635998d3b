package com.talnenia.connect.model.zoom;

import java.io.Serializable;

/** A zoom live class of the student's batches (coaching live classes). */
public class ResponseItem implements Serializable {
    private String _id;
    public String topic;
    public String description;
    public String startsAt;
    public String endsAt;
    public String joinUrl;
    public String password;
    public String meetingNumber;
    public Boolean recurring;

    public String get_id() {
        return _id;
    }
}
