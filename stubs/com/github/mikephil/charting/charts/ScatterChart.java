// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.interfaces.datasets.IScatterDataSet;

/** One mark per entry, in its data set's colour. */
public class ScatterChart extends BarLineChartBase<ScatterData> {

    public enum ScatterShape { CIRCLE }

    public ScatterChart(Context context) {
        super(context);
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScatterChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawData(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        for (IScatterDataSet set : mData.getDataSets()) {
            int shown = (int) Math.ceil(set.getEntryCount() * mAnimator.getPhaseX());
            for (int i = 0; i < shown; i++) {
                Entry e = set.getEntryForIndex(i);
                float[] p = mTransformer.valueToPixel(e.getX(), e.getY() * mAnimator.getPhaseY());
                mPaint.setColor(set.getColor(i));
                canvas.drawCircle(p[0], p[1], dp(5f), mPaint);
            }
            drawValues(canvas, set, mAnimator.getPhaseY(), false);
        }
    }
}
