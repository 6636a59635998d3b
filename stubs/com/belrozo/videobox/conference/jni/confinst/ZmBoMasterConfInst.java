package com.belrozo.videobox.conference.jni.confinst;

// Stand-in for the native meeting engine's breakout-room master conference instance.
public class ZmBoMasterConfInst extends ZmBaseConfInst {
    private static final ZmBoMasterConfInst INSTANCE = new ZmBoMasterConfInst();
    public static ZmBoMasterConfInst getInstance() { return INSTANCE; }
}
