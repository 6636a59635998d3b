package com.belrozo.videobox.conference.model.event;

/** The engine asks to confirm how to join: one of several vanity URLs, or an unreliable vanity URL. */
public class ConfirmMeetingStatus {
    public static final int MULTI_VANITY_URLS = 1;
    public static final int UNRELIABLE_VANITY_URL = 2;
    private final int status;
    public ConfirmMeetingStatus(int status) { this.status = status; }
    public int getStatus() { return status; }
    @Override
    public String toString() { return "ConfirmMeetingStatus{status=" + status + '}'; }
}
