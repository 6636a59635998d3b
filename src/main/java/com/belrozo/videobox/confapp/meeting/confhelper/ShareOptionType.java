package com.belrozo.videobox.confapp.meeting.confhelper;

/** Cloud storages a file can be shared from. */
public enum ShareOptionType {
    SHARE_BOX("box"), SHARE_GOOGLE_DRIVE("google_drive"), SHARE_DROPBOX("dropbox"), SHARE_ONE_DRIVE("one_drive");
    private final String label;
    ShareOptionType(String label) { this.label = label; }
    @Override
    public String toString() { return label; }
}
