// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import java.util.Arrays;
import java.util.List;

public class BarData extends ChartData<IBarDataSet> {

    public BarData(IBarDataSet... dataSets) {
        super(Arrays.asList(dataSets));
    }

    public BarData(List<IBarDataSet> dataSets) {
        super(dataSets);
    }
}
