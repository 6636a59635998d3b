// Stand-in for AnyChart for Android (com.anychart), which no registry serves here: written from the app's calls,
// with only the members they use; the chart keeps its settings and data and AnyChartView draws them plainly.
package com.anychart.core.scatter.series;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.graphics.vector.LinearGradientStroke;
import java.util.ArrayList;
import java.util.List;

/** A line through points of a scatter chart, with its stroke and thickness (px). */
public class Line {

    private final List<DataEntry> data;
    private LinearGradientStroke stroke;
    private double thickness = 1;

    public Line(List<DataEntry> data) {
        this.data = data == null ? new ArrayList<>() : new ArrayList<>(data);
    }

    public void stroke(LinearGradientStroke stroke, Number thickness, String dashPattern, String lineJoin, String lineCap) {
        this.stroke = stroke;
        if (thickness != null) this.thickness = thickness.doubleValue();
    }

    public List<DataEntry> getData() { return data; }

    public LinearGradientStroke getStroke() { return stroke; }

    public double getThickness() { return thickness; }
}
