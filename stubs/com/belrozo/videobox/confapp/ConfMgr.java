package com.belrozo.videobox.confapp;

// Stand-in for the native meeting engine's conference manager (JNI): the default conference instance. It keeps in fields
// what the callers read (context, status, users, video/audio/share objects, layout) and records what they ask of the
// engine (leave, end, cleanup, network type, Wi-Fi quality, monitor logs, layout downloads,
// the interpretation language heard: null for the original audio). No native calls.
import com.belrozo.videobox.confapp.qa.ZoomQAComponent;
import com.belrozo.videobox.conference.jni.confinst.ZmBaseConfInst;
import java.util.ArrayList;
import java.util.List;

public class ConfMgr extends ZmBaseConfInst {
    private static ConfMgr instance = new ConfMgr();
    public static ConfMgr getInstance() { return instance; }
    /** A fresh engine state (tests and the example start from it). */
    public static ConfMgr resetForTest() { instance = new ConfMgr(); return instance; }

    public CmmConfContext confContext = new CmmConfContext();
    public VideoSessionMgr videoObj = new VideoSessionMgr();
    public AudioSessionMgr audioObj = new AudioSessionMgr();
    public ZoomQAComponent qaComponent = new ZoomQAComponent();
    public CmmConfAppMgr confAppMgr = new CmmConfAppMgr();
    public long myselfId;
    public boolean confConnected, viewOnlyMeeting, initialForMainboard = true, immerseModeOn;
    public int videoLayoutCropMode, lastNetworkErrorCode, meetingQualityScore = 100;
    public boolean recording, recordingPaused;
    public final List<String> interpretationLanguages = new ArrayList<>();
    public String hostVideoLayoutId = "", floatLayoutXml;
    // what the callers asked of the engine
    public boolean leaveCalled, endCalled, cleanupCalled;
    public String leaveReason, interpretationLanguage;
    public int networkType = -1, wifiSignalQuality = -1;
    public final List<String> monitorLogs = new ArrayList<>();
    public final List<String> downloadedLayouts = new ArrayList<>();

    public CmmConfContext getConfContext() { return confContext; }
    public CmmUser getMyself() { return userList.getUserById(myselfId); }
    public int getUserCount(boolean includeSilent) { return userList.getUserCount(includeSilent); }
    public VideoSessionMgr getVideoObj() { return videoObj; }
    public AudioSessionMgr getAudioObj() { return audioObj; }
    public ZoomQAComponent getQAComponent() { return qaComponent; }
    public CmmConfAppMgr getConfAppMgr() { return confAppMgr; }
    public List<CmmUser> getClientOnHoldUserList() {
        List<CmmUser> list = new ArrayList<>();
        for (CmmUser u : userList.getUsers()) if (u.inSilentMode()) list.add(u);
        return list;
    }
    public int getClientWithoutOnHoldUserCount(boolean includeMe) {
        int n = 0;
        for (CmmUser u : userList.getUsers()) if (!u.inSilentMode() && (includeMe || u.getNodeId() != myselfId)) n++;
        return n;
    }
    public boolean isConfConnected() { return confConnected; }
    public boolean isViewOnlyMeeting() { return viewOnlyMeeting; }
    public boolean isInitialForMainboard() { return initialForMainboard; }
    public boolean noOneIsSendingVideo() {
        for (CmmUser u : userList.getUsers()) if (u.getVideoStatusObj() != null && u.getVideoStatusObj().getIsSending()) return false;
        return true;
    }
    public boolean isImmerseModeOn() { return immerseModeOn; }
    public int getVideoLayoutCropMode() { return videoLayoutCropMode; }
    public String getHostVideoLayoutID() { return hostVideoLayoutId; }
    public String getFloatLayoutAsXml() { return floatLayoutXml; }
    public boolean downloadVideoLayout(String layoutId) { downloadedLayouts.add(layoutId); return true; }
    public void setInterpretationLanguage(String language) { interpretationLanguage = language; }
    public boolean leaveConference() { leaveCalled = true; return true; }
    public boolean endConference() { endCalled = true; return true; }
    public void notifyConfLeaveReason(String reason, boolean fromUser) { leaveReason = reason; }
    public void cleanupConf() { cleanupCalled = true; }
    public int getLastNetworkErrorCode() { return lastNetworkErrorCode; }
    public int getMeetingQualityScore() { return meetingQualityScore; }
    public void setAndroidNetworkType(int type, int subType) { networkType = type; }
    public void setWifiSignalQuality(int quality) { wifiSignalQuality = quality; }
    public void mmrMonitorLog(String key, String value) { monitorLogs.add(key + "=" + value); }
}
