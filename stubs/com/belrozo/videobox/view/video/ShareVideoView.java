package com.belrozo.videobox.view.video;

// Stand-in for the GL renderer layer's share view scene.
public class ShareVideoView extends VideoScene {
    public ShareVideoView(int viewType, long userId) { super(viewType, userId); }
}
