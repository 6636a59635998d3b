// Stand-in for AnyChart for Android (com.anychart), which no registry serves here: written from the app's calls,
// with only the members they use; the chart keeps its settings and data and AnyChartView draws them plainly.
package com.anychart.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/** A chart that an AnyChartView shows: a title over the plot, drawn by the kind of chart. */
public abstract class Chart {

    protected static final int[] PALETTE = {Color.rgb(100, 181, 246), Color.rgb(239, 108, 0), Color.rgb(255, 214, 0),
            Color.rgb(109, 76, 65), Color.rgb(142, 36, 170), Color.rgb(0, 137, 123)};

    private String title;
    private boolean animation;
    /** Share (0..1) of each value shown while the chart animates in. */
    protected float phase = 1f;

    public void animation(Boolean enabled) {
        animation = enabled;
    }

    public void title(String title) {
        this.title = title;
    }

    public boolean isAnimated() {
        return animation;
    }

    public void setPhase(float phase) {
        this.phase = phase;
    }

    /** Draws the title and the plot into a canvas of the given size; d is the screen density. */
    public void draw(Canvas canvas, int width, int height, float d, Paint paint) {
        float top = 8 * d;
        if (title != null && !title.isEmpty()) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(15 * d);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(title, width / 2f, top + 15 * d, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            top += 26 * d;
        }
        drawPlot(canvas, new RectF(8 * d, top, width - 8 * d, height - 8 * d), d, paint);
    }

    protected abstract void drawPlot(Canvas canvas, RectF area, float d, Paint paint);

    /** A touch at (x, y) in the view, or its end (released); true when the chart changed. */
    public boolean onTouch(float x, float y, boolean released) {
        return false;
    }

    protected static double number(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : 0;
    }

    protected static String text(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(Math.round(v * 100) / 100.0);
    }
}
