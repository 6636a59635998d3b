// Stand-in for AnyChart for Android (com.anychart), which no registry serves here: written from the app's calls,
// with only the members they use; the chart keeps its settings and data and AnyChartView draws them plainly.
package com.anychart.core.ui;

import com.anychart.enums.TooltipDisplayMode;
import com.anychart.graphics.vector.text.HAlign;

/** What a hovered point shows: a format in which {%Value} and {%X} are the point's value and x. */
public class Tooltip {

    private String format = "{%X}: {%Value}";
    private TooltipDisplayMode displayMode;
    private HAlign hAlign;

    public Tooltip displayMode(TooltipDisplayMode mode) {
        displayMode = mode;
        return this;
    }

    public Tooltip hAlign(HAlign align) {
        hAlign = align;
        return this;
    }

    public Tooltip format(String format) {
        this.format = format;
        return this;
    }

    public boolean isUnion() {
        return displayMode == TooltipDisplayMode.UNION;
    }

    public String text(String x, String value) {
        return format.replace("{%Value}", value).replace("{%X}", x).replace("\\n", "\n");
    }
}
