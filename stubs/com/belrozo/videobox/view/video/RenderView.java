package com.belrozo.videobox.view.video;

// Stand-in for the GL renderer layer's render view contract (a GLSurfaceView or GLTextureView in the meeting app).
public interface RenderView {
    void queueEvent(Runnable r);
    void requestRender();
}
