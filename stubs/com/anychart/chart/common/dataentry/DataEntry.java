// Stand-in for AnyChart for Android (com.anychart), which no registry serves here: written from the app's calls,
// with only the members they use; the chart keeps its settings and data and AnyChartView draws them plainly.
package com.anychart.chart.common.dataentry;

import java.util.LinkedHashMap;
import java.util.Map;

/** One data row: named fields ("x", "value", ...). */
public class DataEntry {

    private final Map<String, Object> fields = new LinkedHashMap<>();

    public void setValue(String field, Number value) {
        fields.put(field, value);
    }

    public void setValue(String field, String value) {
        fields.put(field, value);
    }

    public Object getValue(String field) {
        return fields.get(field);
    }
}
