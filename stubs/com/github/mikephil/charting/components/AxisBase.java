// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import com.github.mikephil.charting.formatter.ValueFormatter;
import java.util.ArrayList;
import java.util.List;

/** An axis: its range (data bounds unless set), label positions, grid, axis line and limit lines. */
public abstract class AxisBase extends ComponentBase {

    private ValueFormatter valueFormatter;
    private boolean drawGridLines = true;
    private boolean gridLinesBehindData = true;
    private boolean drawAxisLine = true;
    private boolean drawLimitLinesBehindData;
    private boolean centerAxisLabels;
    private int gridColor = Color.GRAY;
    private float[] gridDash;
    private float granularity = 1f;
    private boolean granularityEnabled;
    private int labelCount = 6;
    private Float customMinimum;
    private Float customMaximum;
    private float axisMinimum;
    private float axisMaximum;
    private final List<LimitLine> limitLines = new ArrayList<>();

    public ValueFormatter getValueFormatter() {
        if (valueFormatter == null) valueFormatter = new ValueFormatter() { };
        return valueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    public void setDrawGridLinesBehindData(boolean enabled) { gridLinesBehindData = enabled; }

    public boolean isDrawGridLinesBehindDataEnabled() { return gridLinesBehindData; }

    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }

    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }

    public void setDrawLimitLinesBehindData(boolean enabled) { drawLimitLinesBehindData = enabled; }

    public boolean isDrawLimitLinesBehindDataEnabled() { return drawLimitLinesBehindData; }

    /** Labels between grid positions instead of on them. */
    public void setCenterAxisLabels(boolean enabled) { centerAxisLabels = enabled; }

    public boolean isCenterAxisLabelsEnabled() { return centerAxisLabels; }

    public int getGridColor() { return gridColor; }

    public void setGridColor(int color) { gridColor = color; }

    /** Dashes the grid lines: dash length, gap length and phase, in dp. */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDash = new float[]{lineLength, spaceLength, phase};
    }

    public float[] getGridDash() { return gridDash; }

    public float getGranularity() { return granularity; }

    public void setGranularity(float granularity) { this.granularity = granularity; granularityEnabled = true; }

    public boolean isGranularityEnabled() { return granularityEnabled; }

    public void setGranularityEnabled(boolean enabled) { granularityEnabled = enabled; }

    public int getLabelCount() { return labelCount; }

    public void setLabelCount(int count) { labelCount = Math.max(2, Math.min(count, 50)); }

    public float getAxisMinimum() { return customMinimum != null ? customMinimum : axisMinimum; }

    public void setAxisMinimum(float min) { customMinimum = min; }

    public float getAxisMaximum() { return customMaximum != null ? customMaximum : axisMaximum; }

    public void setAxisMaximum(float max) { customMaximum = max; }

    public void addLimitLine(LimitLine line) { limitLines.add(line); }

    public List<LimitLine> getLimitLines() { return limitLines; }

    /** Sets the range from the data bounds, keeping a minimum or maximum that was set. */
    public void calculate(float dataMin, float dataMax) {
        axisMinimum = customMinimum != null ? customMinimum : dataMin;
        axisMaximum = customMaximum != null ? customMaximum : dataMax;
        if (axisMaximum <= axisMinimum) {
            if (customMaximum == null) axisMaximum = axisMinimum + 1f; else axisMinimum = axisMaximum - 1f;
        }
    }

    protected boolean hasCustomMinimum() { return customMinimum != null; }

    protected boolean hasCustomMaximum() { return customMaximum != null; }

    /** The label positions within [from, to]: about labelCount of them, at a rounded step no finer than the granularity. */
    public List<Float> computeEntries(float from, float to) {
        List<Float> entries = new ArrayList<>();
        double range = to - from;
        if (range <= 0) { entries.add(from); return entries; }
        double raw = range / labelCount;
        double pow = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = Math.max(1, Math.round(raw / pow)) * pow;
        if (granularityEnabled && step < granularity) step = granularity;
        double first = Math.ceil(from / step - 1e-6) * step;
        for (double v = first; v <= to + step * 1e-6 && entries.size() < 200; v += step) entries.add(v == 0 ? 0f : (float) v);
        return entries;
    }
}
