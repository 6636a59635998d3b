package com.belrozo.videobox.confapp;

// Stand-in for the native meeting engine's leave-reason error description.
public class LeaveReasonErrorDesc {
    private final String errorTitle, errorDesc, errorDescLink;
    public LeaveReasonErrorDesc(String errorTitle, String errorDesc, String errorDescLink) {
        this.errorTitle = errorTitle; this.errorDesc = errorDesc; this.errorDescLink = errorDescLink;
    }
    public String getErrorTitle() { return errorTitle; }
    public String getErrorDesc() { return errorDesc; }
    public String getErrorDescLink() { return errorDescLink; }
}
