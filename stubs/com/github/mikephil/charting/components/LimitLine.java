// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A line across the chart at a value of an axis, with a label. */
public class LimitLine extends ComponentBase {

    public enum LimitLabelPosition { RIGHT_TOP, RIGHT_BOTTOM }

    private final float limit;
    private final String label;
    private float lineWidth = 2f;
    private float[] dash;
    private LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() { return limit; }

    public String getLabel() { return label; }

    public int getLineColor() { return Color.rgb(237, 91, 91); }

    /** Line width in dp. */
    public float getLineWidth() { return lineWidth; }

    public void setLineWidth(float width) { lineWidth = width; }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new float[]{lineLength, spaceLength, phase};
    }

    public float[] getDash() { return dash; }

    public LimitLabelPosition getLabelPosition() { return labelPosition; }

    public void setLabelPosition(LimitLabelPosition position) { labelPosition = position; }
}
