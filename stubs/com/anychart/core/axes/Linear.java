// Stand-in for AnyChart for Android (com.anychart), which no registry serves here: written from the app's calls,
// with only the members they use; the chart keeps its settings and data and AnyChartView draws them plainly.
package com.anychart.core.axes;

import com.anychart.core.ui.LabelsFactory;
import com.anychart.enums.Orientation;

/** An axis: its side, the scale it shows (the chart's own unless set), a title and its labels. */
public class Linear {

    private Orientation orientation;
    private com.anychart.scales.Linear scale;
    private String title;
    private boolean drawFirstLabel = true;
    private boolean drawLastLabel = true;
    private final LabelsFactory labels = new LabelsFactory();

    public Linear orientation(Orientation orientation) {
        this.orientation = orientation;
        return this;
    }

    public Linear scale(com.anychart.scales.Linear scale) {
        this.scale = scale;
        return this;
    }

    public Linear title(String title) {
        this.title = title;
        return this;
    }

    public Linear drawFirstLabel(Boolean draw) {
        drawFirstLabel = draw;
        return this;
    }

    public Linear drawLastLabel(Boolean draw) {
        drawLastLabel = draw;
        return this;
    }

    public LabelsFactory labels() {
        return labels;
    }

    public Orientation getOrientation() { return orientation; }

    public com.anychart.scales.Linear getScale() { return scale; }

    public String getTitle() { return title; }

    public boolean isDrawFirstLabel() { return drawFirstLabel; }

    public boolean isDrawLastLabel() { return drawLastLabel; }
}
