package com.belrozo.videobox.confinst.session;

/** Which conference instance is active: 1 the main conference, 2 a breakout master. */
public class ActiveConfInstMgr {
    private static final ActiveConfInstMgr INSTANCE = new ActiveConfInstMgr();
    private int activeConfInstType = 1;
    public static ActiveConfInstMgr getInstance() { return INSTANCE; }
    public int getActiveConfInstType() { return activeConfInstType; }
    public void setActiveConfInstType(int type) { activeConfInstType = type; }
}
