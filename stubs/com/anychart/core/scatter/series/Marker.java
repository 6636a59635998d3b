// Stand-in for AnyChart for Android (com.anychart), which no registry serves here: written from the app's calls,
// with only the members they use; the chart keeps its settings and data and AnyChartView draws them plainly.
package com.anychart.core.scatter.series;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.core.StateSettings;
import com.anychart.core.ui.Tooltip;
import com.anychart.enums.MarkerType;
import java.util.ArrayList;
import java.util.List;

/** A series of point marks: type, size (radius, px), how hovered points look and their tooltip. */
public class Marker {

    private final List<DataEntry> data;
    private MarkerType type = MarkerType.CIRCLE;
    private double size = 5;
    private final StateSettings hovered = new StateSettings();
    private final Tooltip tooltip = new Tooltip();

    public Marker(List<DataEntry> data) {
        this.data = data == null ? new ArrayList<>() : new ArrayList<>(data);
    }

    public Marker type(MarkerType type) {
        this.type = type;
        return this;
    }

    public Marker size(Number size) {
        this.size = size.doubleValue();
        return this;
    }

    public StateSettings hovered() {
        return hovered;
    }

    public Tooltip tooltip() {
        return tooltip;
    }

    public List<DataEntry> getData() { return data; }

    public double getSize() { return size; }
}
