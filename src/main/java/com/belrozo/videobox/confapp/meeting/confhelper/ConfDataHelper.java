package com.belrozo.videobox.confapp.meeting.confhelper;

/** Conference data the UI keeps between screens: whether my video was started, whether the host admits all. */
public class ConfDataHelper {
    private static final ConfDataHelper INSTANCE = new ConfDataHelper();
    private boolean myVideoStarted;
    private boolean enableAdmitAll;
    public static ConfDataHelper getInstance() { return INSTANCE; }
    public boolean isMyVideoStarted() { return myVideoStarted; }
    public void setMyVideoStarted(boolean started) { myVideoStarted = started; }
    public boolean isEnableAdmitAll() { return enableAdmitAll; }
    public void setmEnableAdmitAll(boolean enable) { enableAdmitAll = enable; }
}
