// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/**
 * Maps data values to pixels inside the view port: x runs left to right and y bottom to top, or, for a
 * horizontal chart, x runs top to bottom and y left to right.
 */
public class Transformer {

    private final ViewPortHandler viewPort;
    private float xMin = 0f, xRange = 1f, yMin = 0f, yRange = 1f;
    private boolean horizontal;

    public Transformer(ViewPortHandler viewPort) {
        this.viewPort = viewPort;
    }

    public void prepare(float xMin, float xMax, float yMin, float yMax, boolean horizontal) {
        this.xMin = xMin;
        this.xRange = xMax - xMin == 0f ? 1f : xMax - xMin;
        this.yMin = yMin;
        this.yRange = yMax - yMin == 0f ? 1f : yMax - yMin;
        this.horizontal = horizontal;
    }

    public float[] valueToPixel(float x, float y) {
        RectF c = viewPort.getContentRect();
        float fx = (x - xMin) / xRange;
        float fy = (y - yMin) / yRange;
        if (horizontal) return new float[]{c.left + fy * c.width(), c.top + fx * c.height()};
        return new float[]{c.left + fx * c.width(), c.bottom - fy * c.height()};
    }

    public RectF rectValueToPixel(float left, float top, float right, float bottom) {
        float[] a = valueToPixel(left, top);
        float[] b = valueToPixel(right, bottom);
        return new RectF(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]));
    }

    /** Pixels per unit of x. */
    public float xScale() {
        RectF c = viewPort.getContentRect();
        return (horizontal ? c.height() : c.width()) / xRange;
    }
}
