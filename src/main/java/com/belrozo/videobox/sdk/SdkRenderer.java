package com.belrozo.videobox.sdk;

import com.belrozo.videobox.confapp.RendererUnitInfo;

/** A video renderer of a custom meeting UI: its id, rectangle, name and lifecycle. */
public interface SdkRenderer {
    long getId();
    void setId(long id);
    void refresh();
    void clearRenderer();
    int getLeft();
    int getTop();
    int getRight();
    int getBottom();
    int getWidth();
    int getHeight();
    long getRendererInfo();
    String getUnitName();
    void setUnitName(String name);
    boolean isPaused();
    void onCreate();
    void onDestroy();
    void onGLViewSizeChanged(int width, int height);
    void onIdle();
    void pause();
    void resume();
    void updateUnitInfo(RendererUnitInfo info);
}
