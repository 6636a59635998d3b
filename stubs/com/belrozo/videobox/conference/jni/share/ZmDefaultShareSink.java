package com.belrozo.videobox.conference.jni.share;

// Stand-in for the native meeting engine's share callback sink of the default conference (JNI).
import com.belrozo.videobox.confinst.session.ConfInstSession;

public class ZmDefaultShareSink extends ConfInstSession {
    private static final ZmDefaultShareSink INSTANCE = new ZmDefaultShareSink();
    protected ZmDefaultShareSink() { super(1); }
    public static ZmDefaultShareSink getInstance() { return INSTANCE; }
    @Override protected String getTag() { return "ZmDefaultShareSink"; }
}
