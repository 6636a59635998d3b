// Stand-in for AnyChart for Android (com.anychart), which no registry serves here: written from the app's calls,
// with only the members they use; the chart keeps its settings and data and AnyChartView draws them plainly.
package com.anychart.chart.common.dataentry;

/** A row with an x (a category name or a number) and a value. */
public class ValueDataEntry extends DataEntry {

    public ValueDataEntry(String x, Number value) {
        setValue("x", x);
        setValue("value", value);
    }

    public ValueDataEntry(Number x, Number value) {
        setValue("x", x);
        setValue("value", value);
    }
}
