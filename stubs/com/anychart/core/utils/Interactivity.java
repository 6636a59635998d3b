// Stand-in for AnyChart for Android (com.anychart), which no registry serves here: written from the app's calls,
// with only the members they use; the chart keeps its settings and data and AnyChartView draws them plainly.
package com.anychart.core.utils;

import com.anychart.enums.HoverMode;

/** How a touch picks points: by spot, every point within spotRadius (px) of the touch. */
public class Interactivity {

    private HoverMode hoverMode;
    private double spotRadius = 0;

    public Interactivity hoverMode(HoverMode mode) {
        hoverMode = mode;
        return this;
    }

    public Interactivity spotRadius(Number radius) {
        spotRadius = radius.doubleValue();
        return this;
    }

    /** Radius, in px, within which a touch picks points; a tiny one when not picking by spot. */
    public double radius() {
        return hoverMode == HoverMode.BY_SPOT ? spotRadius : 10;
    }
}
