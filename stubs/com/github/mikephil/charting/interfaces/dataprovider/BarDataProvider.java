// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.utils.Transformer;

/** What a bar renderer reads from its chart: the data and the value-to-pixel mapping. */
public interface BarDataProvider {

    BarData getBarData();

    Transformer getTransformer();
}
