package com.belrozo.annotate;

// Stand-in for the annotation engine's view manager: draws the shared content (a plain background here) at its size.
import android.graphics.Canvas;
import android.graphics.Color;

public class AnnoViewMgr {
    private final int width, height;
    public int background = Color.WHITE;
    public AnnoViewMgr(int width, int height) { this.width = width; this.height = height; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public void drawShareContent(Canvas canvas) { canvas.drawColor(background); }
}
