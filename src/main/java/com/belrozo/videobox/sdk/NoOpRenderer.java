/*
 * Renderer that keeps no state: every lifecycle and layout call is ignored, and every getter
 * returns zero, false or an empty string, so it always reports a zero-size unit at the origin.
 */
package com.belrozo.videobox.sdk;

import com.belrozo.videobox.confapp.RendererUnitInfo;

public class NoOpRenderer implements SdkRenderer {

    public NoOpRenderer() {
    }

    @Override
    public long getId() {
        return 0;
    }

    /**
     * The id is discarded, so getId still returns 0 after this call.
     */
    @Override
    public void setId(long id) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void clearRenderer() {
    }

    @Override
    public int getBottom() {
        return 0;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getLeft() {
        return 0;
    }

    @Override
    public long getRendererInfo() {
        return 0;
    }

    @Override
    public int getRight() {
        return 0;
    }

    @Override
    public int getTop() {
        return 0;
    }

    @Override
    public String getUnitName() {
        // Returns an empty string rather than null, so callers can use the name without a null
        // check.
        return "";
    }

    @Override
    public int getWidth() {
        return 0;
    }

    @Override
    public boolean isPaused() {
        // Never reports paused, even after pause is called, because pause keeps no flag.
        return false;
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onGLViewSizeChanged(int width, int height) {
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void setUnitName(String name) {
    }

    @Override
    public void updateUnitInfo(RendererUnitInfo rendererUnitInfo) {
    }

}
