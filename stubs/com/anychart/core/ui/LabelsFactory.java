// Stand-in for AnyChart for Android (com.anychart), which no registry serves here: written from the app's calls,
// with only the members they use; the chart keeps its settings and data and AnyChartView draws them plainly.
package com.anychart.core.ui;

/** How an axis writes its labels: padding (dp) and a format in which {%Value} is the tick value. */
public class LabelsFactory {

    private String format = "{%Value}";
    private final float[] padding = new float[4];

    public LabelsFactory padding(Number top, Number right, Number bottom, Number left) {
        padding[0] = top.floatValue(); padding[1] = right.floatValue(); padding[2] = bottom.floatValue(); padding[3] = left.floatValue();
        return this;
    }

    public LabelsFactory format(String format) {
        this.format = format;
        return this;
    }

    public String text(String value) {
        return format.replace("{%Value}", value);
    }
}
