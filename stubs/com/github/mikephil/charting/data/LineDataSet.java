// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    /**
     * The library's Mode also has STEPPED and HORIZONTAL_BEZIER, which this stub lacks.
     */
    public enum Mode { LINEAR, CUBIC_BEZIER }

    private Mode mode = Mode.LINEAR;
    private float lineWidth = 2.5f;
    private float circleRadius = 4f;
    private int circleColor = Color.rgb(140, 234, 255);
    private boolean drawCircles = true;
    private boolean drawCircleHole = true;
    private boolean drawFilled;
    private IFillFormatter fillFormatter;
    private Drawable fillDrawable;
    private int fillColor = Color.rgb(140, 234, 255);
    private float[] dash;
    private boolean drawHighlightIndicators = true;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public Mode getMode() { return mode; }

    public void setMode(Mode mode) { this.mode = mode; }

    /** Line width in dp. */
    public float getLineWidth() { return lineWidth; }

    /**
     * This stub stores the width unchanged, while the library clamps it to the range 0 to 10 and
     * converts it from dp to pixels.
     */
    public void setLineWidth(float width) { lineWidth = width; }

    /** Circle radius in dp. */
    public float getCircleRadius() { return circleRadius; }

    public void setCircleRadius(float radius) { circleRadius = radius; }

    public void setCircleColor(int color) { circleColor = color; }

    public int getCircleColor() { return circleColor; }

    public boolean isDrawCirclesEnabled() { return drawCircles; }

    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }

    public boolean isDrawCircleHoleEnabled() { return drawCircleHole; }

    public void setDrawCircleHole(boolean enabled) { drawCircleHole = enabled; }

    public boolean isDrawFilledEnabled() { return drawFilled; }

    public void setDrawFilled(boolean enabled) { drawFilled = enabled; }

    public IFillFormatter getFillFormatter() { return fillFormatter; }

    public void setFillFormatter(IFillFormatter formatter) { fillFormatter = formatter; }

    public Drawable getFillDrawable() { return fillDrawable; }

    public void setFillDrawable(Drawable drawable) { fillDrawable = drawable; }

    public int getFillColor() { return fillColor; }

    public void setFillColor(int color) { fillColor = color; fillDrawable = null; }

    /** Dashes the line: dash length, gap length and phase, in dp. */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new float[]{lineLength, spaceLength, phase};
    }

    public float[] getDash() { return dash; }

    public void setDrawHighlightIndicators(boolean enabled) { drawHighlightIndicators = enabled; }

    public boolean isDrawHighlightIndicatorsEnabled() { return drawHighlightIndicators; }
}
