// Stand-in for AnyChart for Android (com.anychart), which no registry serves here: written from the app's calls,
// with only the members they use; the chart keeps its settings and data and AnyChartView draws them plainly.
package com.anychart.core;

import com.anychart.graphics.vector.SolidFill;

/** How points look in a state (hovered): size (px), fill and stroke colour. */
public class StateSettings {

    private Double size;
    private Integer fill;
    private Integer stroke;

    public StateSettings size(Number size) {
        this.size = size.doubleValue();
        return this;
    }

    public StateSettings fill(SolidFill fill) {
        this.fill = fill.getColor();
        return this;
    }

    public StateSettings stroke(String color) {
        this.stroke = SolidFill.parse(color);
        return this;
    }

    public Double getSize() { return size; }

    public Integer getFill() { return fill; }

    public Integer getStroke() { return stroke; }
}
