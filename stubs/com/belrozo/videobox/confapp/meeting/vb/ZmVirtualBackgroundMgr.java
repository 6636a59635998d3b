package com.belrozo.videobox.confapp.meeting.vb;

// Stand-in for the native meeting engine's virtual-background manager: the selected background and its flags.
public class ZmVirtualBackgroundMgr {
    private static final ZmVirtualBackgroundMgr INSTANCE = new ZmVirtualBackgroundMgr();
    public boolean backgroundSelected, disabledForLifecycle;
    public long lastRenderHandle;
    public static ZmVirtualBackgroundMgr getInstance() { return INSTANCE; }
    public boolean needDisableMirrorBecauseOfVB() { return backgroundSelected; }
    public boolean checkApplyVBOnRender(long renderHandle) { lastRenderHandle = renderHandle; return backgroundSelected; }
    public void checkDisableVBAccordingToLifecycle() { disabledForLifecycle = true; }
}
