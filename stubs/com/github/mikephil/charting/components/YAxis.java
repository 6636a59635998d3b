// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.components;

/** A value (y) axis; spaces are percent of the range added below and above the data. */
public class YAxis extends AxisBase {

    private float spaceBottom = 10f;
    private float spaceTop = 10f;

    public float getSpaceBottom() { return spaceBottom; }

    public void setSpaceBottom(float percent) { spaceBottom = percent; }

    @Override
    public void calculate(float dataMin, float dataMax) {
        float range = Math.abs(dataMax - dataMin);
        if (range == 0f) range = Math.max(1f, Math.abs(dataMax));
        super.calculate(hasCustomMinimum() ? dataMin : dataMin - range / 100f * spaceBottom,
                hasCustomMaximum() ? dataMax : dataMax + range / 100f * spaceTop);
    }
}
