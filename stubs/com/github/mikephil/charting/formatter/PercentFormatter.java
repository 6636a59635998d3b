// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;
import java.text.DecimalFormat;

/** Shows values as percentages; a pie chart that uses percent values hands its slice shares in. */
public class PercentFormatter extends ValueFormatter {

    private final DecimalFormat format = new DecimalFormat("#,##0.0");

    public PercentFormatter(PieChart chart) {
        // the chart decides (setUsePercentValues) whether it hands in shares or raw values
    }

    @Override
    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
