package com.belrozo.videobox.confapp.meeting.scene.uservideo;

// Stand-in for the GL renderer layer's user-video render unit: which user it is subscribed to; no GL.
import com.belrozo.videobox.confapp.meeting.scene.ZmBaseRenderUnit;

public class ZmUserVideoRenderUnit extends ZmBaseRenderUnit {
    protected final int scene, fixedIndex, subType;
    protected long userId;
    public boolean subscribed;
    public ZmUserVideoRenderUnit(int scene, int fixedIndex, int subType) { this(scene, fixedIndex, subType, 0); }
    public ZmUserVideoRenderUnit(int scene, int fixedIndex, int subType, int extraArg) { this.scene = scene; this.fixedIndex = fixedIndex; this.subType = subType; }
    public long getUserId() { return userId; }
    public String getAccessibilityDescription() { return "video of user " + userId; }
    protected boolean subscribe(long userId) { this.userId = userId; subscribed = true; return true; }
    protected boolean unsubscribe(boolean killDataSource) { if (!subscribed) return false; subscribed = false; return true; }
    public boolean startRunning(long userId) { return subscribe(userId); }
    public boolean stopRunning(boolean killDataSource) { return unsubscribe(killDataSource); }
}
