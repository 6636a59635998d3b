/*
 * Holds a user id and a long features value for a suspend meeting result, set only in the
 * constructor.
 */
package com.belrozo.videobox.conference.model.event;

public class SuspendMeetingResult {

    private final long userId;
    private final long features;

    public SuspendMeetingResult(long userId, long features) {
        this.userId = userId;
        this.features = features;
    }

    public long getFeatures() {
        return features;
    }

    public long getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        // The labels mUserId and mFeatures used here differ from the field names, so search logs
        // for these labels.
        return "ZmSuspendMeetingResult{"
                + "mUserId=" + userId
                + ", mFeatures=" + features
                + '}';
    }
}
