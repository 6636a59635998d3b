// Stand-in for AnyChart for Android (com.anychart), which no registry serves here: written from the app's calls,
// with only the members they use; the chart keeps its settings and data and AnyChartView draws them plainly.
package com.anychart.graphics.vector;

/** A colour stop of a gradient: colour, offset and opacity. */
public class GradientKey {

    final String color;
    final double offset;
    final double opacity;

    public GradientKey(String color, Number offset, Number opacity) {
        this.color = color;
        this.offset = offset == null ? 0 : offset.doubleValue();
        this.opacity = opacity == null ? 1 : opacity.doubleValue();
    }
}
