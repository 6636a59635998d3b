/*
 * Reports a silent mode change for one user id. Its flag is true when that user is leaving silent
 * mode.
 */
package com.belrozo.videobox.conference.model.event;

public class SilentModeStatusEvent {

    private final long userId;
    private final boolean leavingSilentMode;

    /**
     * Both values are kept as passed, and no user id is rejected.
     */
    public SilentModeStatusEvent(long userId, boolean leavingSilentMode) {
        this.userId = userId;
        this.leavingSilentMode = leavingSilentMode;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isLeavingSilentMode() {
        return leavingSilentMode;
    }

    @Override
    public String toString() {
        return "ZmSilentModeStatusEvent{"
                + "userId=" + userId
                + ", leavingSilentMode=" + leavingSilentMode
                + '}';
    }
}
