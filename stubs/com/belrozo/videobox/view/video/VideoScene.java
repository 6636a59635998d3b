package com.belrozo.videobox.view.video;

// Stand-in for the GL renderer layer's video scene (a page of the meeting's video area): the view type and user shown.
public class VideoScene {
    protected int viewType;
    protected long viewUserId;
    public VideoScene(int viewType, long viewUserId) { this.viewType = viewType; this.viewUserId = viewUserId; }
    public int getViewType() { return viewType; }
    public long getViewUserId() { return viewUserId; }
}
