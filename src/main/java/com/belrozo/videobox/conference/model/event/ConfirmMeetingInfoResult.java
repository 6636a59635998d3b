/*
 * Result of confirming meeting info: a success flag plus whether a password and a screen name are
 * present, all set once.
 */
package com.belrozo.videobox.conference.model.event;

public class ConfirmMeetingInfoResult {

    private final boolean success;
    private final boolean hasPassword;
    private final boolean hasScreenName;

    public ConfirmMeetingInfoResult(boolean success, boolean hasPassword, boolean hasScreenName) {
        this.success = success;
        this.hasPassword = hasPassword;
        this.hasScreenName = hasScreenName;
    }

    /**
     * Each flag is returned on its own, and none of these getters consults success. A failed
     * result can therefore still report true here.
     */
    public boolean hasPassword() {
        return hasPassword;
    }

    public boolean hasScreenName() {
        return hasScreenName;
    }

    public boolean isSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return "ZmConfirmMeetingInfoResult{"
                + "success=" + success
                + ", hasPassword=" + hasPassword
                + ", hasScreenName=" + hasScreenName
                + '}';
    }
}
