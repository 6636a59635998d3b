package com.belrozo.videobox.conference.jni.share;

// Stand-in for the native meeting engine's share callback sink of the breakout-master conference (JNI).
import com.belrozo.videobox.confinst.session.ConfInstSession;

public class ZmBoMasterShareSink extends ConfInstSession {
    private static final ZmBoMasterShareSink INSTANCE = new ZmBoMasterShareSink();
    protected ZmBoMasterShareSink() { super(2); }
    public static ZmBoMasterShareSink getInstance() { return INSTANCE; }
    @Override protected String getTag() { return "ZmBoMasterShareSink"; }
}
