package com.belrozo.videobox.kubi;

// Stand-in for the meeting app's Kubi (robotic stand) device manager: whether video is being sent to it.
public class KubiDeviceMgr {
    private static final KubiDeviceMgr INSTANCE = new KubiDeviceMgr();
    private boolean videoSending;
    public static KubiDeviceMgr getInstance(android.content.Context context) { return INSTANCE; }
    public void setVideoSending(boolean sending) { videoSending = sending; }
    public boolean isVideoSending() { return videoSending; }
}
