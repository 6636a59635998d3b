package com.belrozo.videobox.conference.jni;

// Stand-in for the native meeting engine's callback sink of the default conference (JNI): a session that can be
// initialised and released.
import com.belrozo.videobox.confinst.session.ConfInstSession;

public class ZmConfDefaultCallback extends ConfInstSession {
    private static final ZmConfDefaultCallback INSTANCE = new ZmConfDefaultCallback();
    protected ZmConfDefaultCallback() { super(1); }
    public static ZmConfDefaultCallback getInstance() { return INSTANCE; }
    @Override protected String getTag() { return "ZmConfDefaultCallback"; }
}
