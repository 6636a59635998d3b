package com.belrozo.videobox.confapp;

// Stand-in for the native meeting engine's conference context (meeting facts the engine knows): plain fields.
public class CmmConfContext {
    public String meetingId = "";
    public int giftMeetingCount, launchReason;
    public String upgradeUrl;
    public boolean orginalHost, webinar, call, audioOnlyMeeting, kubiEnabled, inSilentMode;
    public final java.util.Set<String> downloadedImmersePackages = new java.util.HashSet<>();
    public boolean boxInMeetingOn = true, dropBoxInMeetingOn = true, googleDriveInMeeting = true, oneDriveInMeetingOn = true;
    public boolean shareBoxComOFF, shareDropBoxOFF, shareGoogleDriveOFF, shareOneDriveOFF;
    public String shareBoxUrl, shareDropboxUrl, shareGoogleDriveUrl, shareOneDriveUrl;
    public CustomizeInfo joinMeetingConfirmInfo;

    public String getMeetingId() { return meetingId; }
    public int getGiftMeetingCount() { return giftMeetingCount; }
    public String getUpgradeUrl() { return upgradeUrl; }
    public boolean getOrginalHost() { return orginalHost; }
    public int getLaunchReason() { return launchReason; }
    public boolean isWebinar() { return webinar; }
    public boolean isCall() { return call; }
    public boolean isAudioOnlyMeeting() { return audioOnlyMeeting; }
    public boolean isKubiEnabled() { return kubiEnabled; }
    public boolean inSilentMode() { return inSilentMode; }
    public boolean isImmersePackageDownloaded(String layoutId) { return downloadedImmersePackages.contains(layoutId); }
    public CustomizeInfo getJoinMeetingConfirmInfo() { return joinMeetingConfirmInfo; }
    public boolean isBoxInMeetingOn(int confInstType) { return boxInMeetingOn; }
    public boolean isDropBoxInMeetingOn(int confInstType) { return dropBoxInMeetingOn; }
    public boolean isGoogleDriveInMeeting(int confInstType) { return googleDriveInMeeting; }
    public boolean isOneDriveInMeetingOn(int confInstType) { return oneDriveInMeetingOn; }
    public boolean isShareBoxComOFF() { return shareBoxComOFF; }
    public boolean isShareDropBoxOFF() { return shareDropBoxOFF; }
    public boolean isShareGoogleDriveOFF() { return shareGoogleDriveOFF; }
    public boolean isShareOneDriveOFF() { return shareOneDriveOFF; }
    public String getShareBoxFileInASUrl() { return shareBoxUrl; }
    public String getShareDropboxFileInASUrl() { return shareDropboxUrl; }
    public String getShareGoogleDriveFileInASUrl() { return shareGoogleDriveUrl; }
    public String getShareOneDriveFileInASUrl() { return shareOneDriveUrl; }
}
