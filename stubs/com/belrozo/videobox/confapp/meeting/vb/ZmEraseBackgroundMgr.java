package com.belrozo.videobox.confapp.meeting.vb;

// Stand-in for the native meeting engine's background-blur ("erase") manager.
public class ZmEraseBackgroundMgr {
    private static final ZmEraseBackgroundMgr INSTANCE = new ZmEraseBackgroundMgr();
    public boolean eraseOn;
    public static ZmEraseBackgroundMgr getInstance() { return INSTANCE; }
    public boolean checkApplyEB() { return eraseOn; }
}
