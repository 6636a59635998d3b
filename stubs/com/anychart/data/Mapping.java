// Stand-in for AnyChart for Android (com.anychart), which no registry serves here: written from the app's calls,
// with only the members they use; the chart keeps its settings and data and AnyChartView draws them plainly.
package com.anychart.data;

import com.anychart.chart.common.dataentry.DataEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Which fields of a Set's rows a series takes as x and value. */
public class Mapping {

    private final Set set;
    private final String xField;
    private final String valueField;

    Mapping(Set set, String mapping) {
        this.set = set;
        this.xField = field(mapping, "x", "x");
        this.valueField = field(mapping, "value", "value");
    }

    private static String field(String mapping, String name, String fallback) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*:\\s*['\"]?([A-Za-z0-9_]+)").matcher(mapping == null ? "" : mapping);
        return m.find() ? m.group(1) : fallback;
    }

    /** The mapped rows as entries with fields "x" and "value". */
    public List<DataEntry> rows() {
        List<DataEntry> out = new ArrayList<>();
        for (DataEntry row : set.rows()) {
            DataEntry e = new DataEntry();
            Object x = row.getValue(xField);
            if (x instanceof Number) e.setValue("x", (Number) x); else e.setValue("x", x == null ? null : x.toString());
            Object v = row.getValue(valueField);
            if (v instanceof Number) e.setValue("value", (Number) v);
            out.add(e);
        }
        return out;
    }
}
