package com.belrozo.videobox.conference.model.event;

/** The icon of an in-meeting app was downloaded to a local path. */
public class ConfAppIconEvent {
    private final String appId;
    private final String localPath;
    public ConfAppIconEvent(String appId, String localPath) { this.appId = appId; this.localPath = localPath; }
    public String getAppId() { return appId; }
    public String getLocalPath() { return localPath; }
}
