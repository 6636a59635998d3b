// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The area of the chart view that holds the data (the view less axis labels, legend and offsets). */
public class ViewPortHandler {

    private final RectF content = new RectF();

    public void setContent(float left, float top, float right, float bottom) {
        content.set(left, top, Math.max(left, right), Math.max(top, bottom));
    }

    public RectF getContentRect() {
        return content;
    }
}
