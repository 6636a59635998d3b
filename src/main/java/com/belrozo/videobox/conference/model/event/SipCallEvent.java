/*
 * Pairs an integer call status with a call id string, both fixed at construction.
 */
package com.belrozo.videobox.conference.model.event;

public class SipCallEvent {

    private final int status;
    private final String callId;

    public SipCallEvent(int status, String callId) {
        this.status = status;
        this.callId = callId;
    }

    public String getCallId() {
        return callId;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // The id is single-quoted, so a null id logs as 'null'.
        return "ZmSipCallEvent{"
                + "status=" + status
                + ", callId='" + callId + '\''
                + '}';
    }
}
