package com.belrozo.videobox.confapp;

// Stand-in for the native meeting engine's conference user: plain fields.
public class CmmUser {
    private final long nodeId;
    public String screenName, localPicPath, smallPicPath, jid;
    public boolean host, silentMode, failoverUser, h323User, pureCallInUser;
    public ConfAppProtos.CmmVideoStatus videoStatus = new ConfAppProtos.CmmVideoStatus(false);
    public ConfAppProtos.CmmAudioStatus audioStatus = new ConfAppProtos.CmmAudioStatus(0, false);
    public CmmUser(long nodeId, String screenName) { this.nodeId = nodeId; this.screenName = screenName; }
    public long getNodeId() { return nodeId; }
    public String getScreenName() { return screenName; }
    public String getLocalPicPath() { return localPicPath; }
    public String getSmallPicPath() { return smallPicPath; }
    public boolean isHost() { return host; }
    public boolean inSilentMode() { return silentMode; }
    public boolean isFailoverUser() { return failoverUser; }
    public boolean isH323User() { return h323User; }
    public boolean isPureCallInUser() { return pureCallInUser; }
    public ConfAppProtos.CmmVideoStatus getVideoStatusObj() { return videoStatus; }
    public ConfAppProtos.CmmAudioStatus getAudioStatusObj() { return audioStatus; }
}
