// Stand-in for AnyChart for Android (com.anychart), which no registry serves here: written from the app's calls,
// with only the members they use; the chart keeps its settings and data and AnyChartView draws them plainly.
package com.anychart.core.cartesian.series;

import com.anychart.data.Mapping;
import com.anychart.scales.Linear;

/** A column or line series of a cartesian chart: its mapped data and the value scale it uses (the chart's unless set). */
public class Base {

    private final boolean column;
    private final Mapping mapping;
    private Linear yScale;

    public Base(boolean column, Mapping mapping) {
        this.column = column;
        this.mapping = mapping;
    }

    public Base yScale(Linear scale) {
        yScale = scale;
        return this;
    }

    public boolean isColumn() { return column; }

    public Mapping getMapping() { return mapping; }

    public Linear getYScale() { return yScale; }
}
