// Stand-in for AnyChart for Android (com.anychart), which no registry serves here: written from the app's calls,
// with only the members they use; the chart keeps its settings and data and AnyChartView draws them plainly.
package com.anychart;

import com.anychart.charts.Cartesian;
import com.anychart.charts.Scatter;

/** Makes charts. */
public class AnyChart {

    public static Cartesian cartesian() {
        return new Cartesian();
    }

    public static Scatter scatter() {
        return new Scatter();
    }
}
