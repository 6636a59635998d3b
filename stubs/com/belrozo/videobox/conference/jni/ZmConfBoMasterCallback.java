package com.belrozo.videobox.conference.jni;

// Stand-in for the native meeting engine's callback sink of the breakout-master conference (JNI).
import com.belrozo.videobox.confinst.session.ConfInstSession;

public class ZmConfBoMasterCallback extends ConfInstSession {
    private static final ZmConfBoMasterCallback INSTANCE = new ZmConfBoMasterCallback();
    protected ZmConfBoMasterCallback() { super(2); }
    public static ZmConfBoMasterCallback getInstance() { return INSTANCE; }
    @Override protected String getTag() { return "ZmConfBoMasterCallback"; }
}
