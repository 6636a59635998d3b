package com.belrozo.videobox.view.video;

// Stand-in for the GL renderer layer's scene manager: scene-mode flag, lifecycle state and the video count.
public class AbsVideoSceneMgr {
    public boolean active = true, released, suspended, sceneModeEnabled;
    public int totalVideoCount;
    public boolean isActive() { return active; }
    public boolean isReleased() { return released; }
    public boolean isSuspended() { return suspended; }
    public void setSceneModeEnabled(boolean enabled) { sceneModeEnabled = enabled; }
    public int getTotalVideoCount() { return totalVideoCount; }
}
