package com.belrozo.videobox.view.video;

// Stand-in for the GL renderer layer's active-speaker scene: counts thumbnail clicks (it would swap the big video).
public class ActiveVideoView extends VideoScene {
    public int thumbnailClicks;
    public ActiveVideoView(int viewType, long userId) { super(viewType, userId); }
    public void onThumbnailClick() { thumbnailClicks++; }
}
