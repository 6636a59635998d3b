package com.belrozo.videobox.view.video;

// Stand-in for the GL renderer layer's share scene: counts thumbnail clicks (it would switch share and video).
public class ShareVideoScene extends VideoScene {
    public int thumbnailShareClicks;
    public ShareVideoScene(int viewType, long userId) { super(viewType, userId); }
    public void onThumbnailShareClick() { thumbnailShareClicks++; }
}
