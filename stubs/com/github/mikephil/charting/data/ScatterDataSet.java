// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;
import java.util.List;

public class ScatterDataSet extends DataSet<Entry> implements IScatterDataSet {

    private ScatterChart.ScatterShape scatterShape = ScatterChart.ScatterShape.CIRCLE;

    public ScatterDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public ScatterChart.ScatterShape getScatterShape() {
        return scatterShape;
    }

    public void setScatterShape(ScatterChart.ScatterShape shape) {
        scatterShape = shape;
    }
}
