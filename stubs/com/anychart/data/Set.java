// Stand-in for AnyChart for Android (com.anychart), which no registry serves here: written from the app's calls,
// with only the members they use; the chart keeps its settings and data and AnyChartView draws them plainly.
package com.anychart.data;

import com.anychart.chart.common.dataentry.DataEntry;
import java.util.ArrayList;
import java.util.List;

/** A table of rows that series read through mappings. */
public class Set {

    private final List<DataEntry> rows = new ArrayList<>();

    public static Set instantiate() {
        return new Set();
    }

    public Set data(List<DataEntry> data) {
        rows.clear();
        if (data != null) rows.addAll(data);
        return this;
    }

    /** A view of the rows: the mapping "{ x: 'x', value: 'value2' }" reads x from field x and the value from value2. */
    public Mapping mapAs(String mapping) {
        return new Mapping(this, mapping);
    }

    List<DataEntry> rows() {
        return rows;
    }
}
