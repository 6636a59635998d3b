package com.belrozo.videobox.confapp;

// Stand-in for the native meeting engine's render unit rectangle (pixels in the GL view).
public class RendererUnitInfo {
    public int left, top, width, height;
    public RendererUnitInfo(int left, int top, int width, int height) { this.left = left; this.top = top; this.width = width; this.height = height; }
    @Override public String toString() { return "RendererUnitInfo{" + left + "," + top + "," + width + "x" + height + '}'; }
}
