package com.belrozo.videobox.sdk;

/** A unit drawn in the SDK's GL view; it follows the view's size. */
public interface RenderUnit {
    void onGLViewSizeChanged(int height, int width);
}
