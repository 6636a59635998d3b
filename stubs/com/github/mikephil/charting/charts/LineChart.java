// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Lines through the entries (straight or smoothed), with optional circles, fill, icons and value texts. */
public class LineChart extends BarLineChartBase<LineData> implements LineDataProvider {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public LineData getLineData() {
        return mData;
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet set : mData.getDataSets()) {
            if (set instanceof LineDataSet && set.getEntryCount() > 0) drawSet(canvas, (LineDataSet) set);
        }
    }

    private void drawSet(Canvas canvas, LineDataSet set) {
        int n = Math.max(1, (int) Math.ceil(set.getEntryCount() * mAnimator.getPhaseX()));
        float[][] p = new float[n][];
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            p[i] = mTransformer.valueToPixel(e.getX(), e.getY() * mAnimator.getPhaseY());
        }
        Path path = new Path();
        path.moveTo(p[0][0], p[0][1]);
        for (int i = 1; i < n; i++) {
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                float[] pp = p[Math.max(i - 2, 0)], prev = p[i - 1], cur = p[i], next = p[Math.min(i + 1, n - 1)];
                // The 0.2 control-point factor is fixed in this stub, whereas MPAndroidChart takes
                // it from the data set's cubic intensity, which defaults to 0.2.
                path.cubicTo(prev[0] + (cur[0] - pp[0]) * 0.2f, prev[1] + (cur[1] - pp[1]) * 0.2f,
                        cur[0] - (next[0] - prev[0]) * 0.2f, cur[1] - (next[1] - prev[1]) * 0.2f, cur[0], cur[1]);
            } else {
                path.lineTo(p[i][0], p[i][1]);
            }
        }
        if (set.isDrawFilledEnabled()) {
            float fillY = set.getFillFormatter() != null ? set.getFillFormatter().getFillLinePosition(set, this) : mAxisLeft.getAxisMinimum();
            float base = mTransformer.valueToPixel(0f, fillY)[1];
            Path fill = new Path(path);
            fill.lineTo(p[n - 1][0], base);
            fill.lineTo(p[0][0], base);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                int save = canvas.save();
                canvas.clipPath(fill);
                RectF c = mViewPortHandler.getContentRect();
                drawable.setBounds((int) c.left, (int) c.top, (int) c.right, (int) c.bottom);
                drawable.draw(canvas);
                canvas.restoreToCount(save);
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setPathEffect(null);
                // Fill alpha is fixed at 85 here, while MPAndroidChart uses the data set's fill
                // alpha, which defaults to 85.
                mPaint.setColor((set.getFillColor() & 0x00FFFFFF) | (85 << 24));
                canvas.drawPath(fill, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(set.getColor());
        mPaint.setStrokeWidth(dp(set.getLineWidth()));
        float[] dash = set.getDash();
        mPaint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dp(dash[0]), Math.max(dp(dash[1]), 0.01f)}, dp(dash[2])));
        canvas.drawPath(path, mPaint);
        mPaint.setPathEffect(null);
        mPaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < n; i++) {
            if (set.isDrawCirclesEnabled()) {
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(p[i][0], p[i][1], dp(set.getCircleRadius()), mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    // The hole is always white and half the circle radius in this stub, unlike
                    // MPAndroidChart, which uses the data set's hole colour and hole radius.
                    mPaint.setColor(Color.WHITE);
                    canvas.drawCircle(p[i][0], p[i][1], dp(set.getCircleRadius()) / 2f, mPaint);
                }
            }
            Drawable icon = set.getEntryForIndex(i).getIcon();
            if (set.isDrawIconsEnabled() && icon != null) {
                int half = (int) dp(8f);
                int x = (int) (p[i][0] + dp(set.getIconsOffset().x)), y = (int) (p[i][1] + dp(set.getIconsOffset().y));
                icon.setBounds(x - half, y - half, x + half, y + half);
                icon.draw(canvas);
            }
        }
        drawValues(canvas, set, mAnimator.getPhaseY(), false);
    }

    @Override
    protected void drawHighlights(Canvas canvas) {
        if (mIndicesToHighlight == null) return;
        RectF c = mViewPortHandler.getContentRect();
        for (Highlight h : mIndicesToHighlight) {
            ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
            if (!(set instanceof LineDataSet) || !((LineDataSet) set).isDrawHighlightIndicatorsEnabled()) continue;
            float[] p = mTransformer.valueToPixel(h.getX(), h.getY());
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1f));
            // Colour and the 1 dp width are fixed here, whereas MPAndroidChart draws the indicator
            // in the data set's highlight colour and highlight line width.
            mPaint.setColor(Color.rgb(255, 187, 115));
            canvas.drawLine(p[0], c.top, p[0], c.bottom, mPaint);
            canvas.drawLine(c.left, p[1], c.right, p[1], mPaint);
        }
    }
}
