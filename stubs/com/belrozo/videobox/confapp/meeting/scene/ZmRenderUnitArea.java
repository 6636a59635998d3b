package com.belrozo.videobox.confapp.meeting.scene;

// Stand-in for the GL renderer layer's render unit rectangle.
public class ZmRenderUnitArea {
    private final int left, top, width, height;
    public ZmRenderUnitArea(int left, int top, int width, int height) { this.left = left; this.top = top; this.width = width; this.height = height; }
    public int getLeft() { return left; }
    public int getTop() { return top; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
