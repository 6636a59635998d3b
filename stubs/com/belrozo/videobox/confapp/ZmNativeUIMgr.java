package com.belrozo.videobox.confapp;

// Stand-in for the native meeting engine's layout compatibility check.
public class ZmNativeUIMgr {
    private static final ZmNativeUIMgr INSTANCE = new ZmNativeUIMgr();
    public boolean layoutCompatible = true;
    public static ZmNativeUIMgr getInstance() { return INSTANCE; }
    public boolean isLayoutCompatible(String layoutId, boolean isSceneController) { return layoutCompatible; }
}
