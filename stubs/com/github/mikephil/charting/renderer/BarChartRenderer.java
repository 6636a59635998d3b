// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws each bar from 0 to its value, BAR_WIDTH x-units wide and centred on its x, in its data set's colour
 * (colour i for bar i), its height scaled by the animator's y phase. Subclasses change the bar's shape by
 * overriding drawBar.
 */
public class BarChartRenderer extends DataRenderer {

    public static final float BAR_WIDTH = 0.85f;

    protected final BarDataProvider mChart;

    public BarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) return;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            IBarDataSet set = data.getDataSetByIndex(i);
            if (set != null) drawDataSet(c, set, i);
        }
    }

    protected void drawDataSet(Canvas c, IBarDataSet dataSet, int index) {
        float phase = mAnimator.getPhaseY();
        for (int j = 0; j < dataSet.getEntryCount(); j++) {
            BarEntry e = dataSet.getEntryForIndex(j);
            float half = BAR_WIDTH / 2f;
            RectF bar = mChart.getTransformer().rectValueToPixel(e.getX() - half, e.getY() * phase, e.getX() + half, 0f);
            mRenderPaint.setColor(dataSet.getColors().size() > 1 ? dataSet.getColor(j) : dataSet.getColor());
            drawBar(c, bar, mRenderPaint);
        }
    }

    /** Draws one bar in pixels. */
    protected void drawBar(Canvas c, RectF bar, Paint paint) {
        c.drawRect(bar, paint);
    }
}
