// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;

/** Bars from 0 to each value, drawn by its renderer (replaceable), with value texts above or inside them. */
public class BarChart extends BarLineChartBase<BarData> implements BarDataProvider {

    private boolean drawValueAboveBar = true;
    private boolean drawBarShadow;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    {
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override
    public BarData getBarData() {
        return mData;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** Draws a grey full-height bar behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    @Override
    protected float getXPadding() {
        return BarChartRenderer.BAR_WIDTH / 2f;
    }

    @Override
    protected boolean includesZero() {
        return true;
    }

    @Override
    protected void drawData(Canvas canvas) {
        if (drawBarShadow) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(215, 215, 215));
            float half = BarChartRenderer.BAR_WIDTH / 2f;
            for (IBarDataSet set : mData.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry e = set.getEntryForIndex(i);
                    RectF r = mTransformer.rectValueToPixel(e.getX() - half, mAxisLeft.getAxisMaximum(), e.getX() + half, mAxisLeft.getAxisMinimum());
                    canvas.drawRect(r, mPaint);
                }
            }
        }
        if (mRenderer != null) mRenderer.drawData(canvas);
        for (IBarDataSet set : mData.getDataSets()) drawValues(canvas, set, mAnimator.getPhaseY(), !drawValueAboveBar);
    }
}
