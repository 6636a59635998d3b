// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Transformer;
import java.util.List;

/**
 * A chart with an x axis and two y axes (bars, lines, points). The x range is the data's (or the axis
 * minimum/maximum set); setVisibleXRange shows a window of it that a drag moves.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    protected final Transformer mTransformer = new Transformer(mViewPortHandler);
    private boolean dragEnabled = true;
    /**
     * pinchZoom and doubleTapToZoom are only stored, and scaleEnabled is only read back. This stub
     * never zooms, whereas MPAndroidChart zooms on pinch and double tap when these settings allow
     * it.
     */
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean doubleTapToZoom = true;
    /**
     * This defaults to true here, so the grey grid background is drawn; MPAndroidChart starts with
     * the grid background off.
     */
    private boolean drawGridBackground = true;
    private boolean drawBorders;
    private int borderColor = Color.BLACK;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float panX;
    private float windowMin, windowMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() { return mXAxis; }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public Transformer getTransformer() { return mTransformer; }

    public boolean isDragEnabled() { return dragEnabled; }

    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }

    public boolean isScaleEnabled() { return scaleEnabled; }

    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }

    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }

    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoom = enabled; }

    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }

    public void setDrawBorders(boolean enabled) { drawBorders = enabled; }

    public void setBorderColor(int color) { borderColor = color; }

    /** Shows at most maxXRange x-units at a time; the rest is reached by dragging. */
    public void setVisibleXRange(float minXRange, float maxXRange) {
        // Only the larger argument is kept, as the widest window allowed, so no minimum width is
        // enforced; MPAndroidChart also uses the minimum to limit how far the chart zooms in. The
        // window also jumps back to the axis minimum here.
        visibleXRangeMaximum = Math.max(minXRange, maxXRange);
        panX = 0f;
        invalidate();
    }

    /** True for charts whose x axis runs down the left side. */
    protected boolean isHorizontal() { return false; }

    /** Half the width, in x-units, that an entry takes on each side (bars). */
    protected float getXPadding() { return 0f; }

    /** Whether the value axis must include 0 (bars grow from 0). */
    protected boolean includesZero() { return false; }

    /** Draws the data inside the view port. */
    protected abstract void drawData(Canvas canvas);

    protected void calcRanges() {
        mXAxis.calculate(mData.getXMin() - getXPadding(), mData.getXMax() + getXPadding());
        float yMin = mData.getYMin(), yMax = mData.getYMax();
        if (includesZero()) { yMin = Math.min(yMin, 0f); yMax = Math.max(yMax, 0f); }
        mAxisLeft.calculate(yMin, yMax);
        // The right axis gets the same range as the left, from all data sets together.
        // MPAndroidChart fits each y axis to the data sets that depend on it.
        mAxisRight.calculate(yMin, yMax);
        float full = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        float shown = Math.min(full, visibleXRangeMaximum);
        panX = Math.max(0f, Math.min(panX, full - shown));
        windowMin = mXAxis.getAxisMinimum() + panX;
        windowMax = windowMin + shown;
    }

    @Override
    protected boolean isDragAllowed() {
        return dragEnabled && windowMax - windowMin < mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
    }

    @Override
    protected void onDrag(float dx) {
        // The drag stops when the finger lifts, with no decelerating fling afterwards, unlike
        // MPAndroidChart.
        panX -= dx / mTransformer.xScale();
    }

    private float textHeight(AxisBase axis) {
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        return mTextPaint.getTextSize() * 1.2f;
    }

    private float maxLabelWidth(AxisBase axis, List<Float> entries) {
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        float w = 0f;
        for (float v : entries) w = Math.max(w, mTextPaint.measureText(axis.getValueFormatter().getAxisLabel(v, axis)));
        return w;
    }

    private float xLabelExtent() {
        float h = textHeight(mXAxis);
        float w = maxLabelWidth(mXAxis, mXAxis.computeEntries(windowMin, windowMax));
        double a = Math.toRadians(mXAxis.getLabelRotationAngle());
        return (float) (Math.abs(w * Math.sin(a)) + Math.abs(h * Math.cos(a)));
    }

    protected void computeOffsets() {
        float left = dp(mExtraLeft) + dp(8f), right = dp(mExtraRight) + dp(8f);
        float top = dp(mExtraTop) + dp(8f), bottom = dp(mExtraBottom) + dp(8f);
        float legend = legendHeight();
        if (mLegend.getVerticalAlignment() == com.github.mikephil.charting.components.Legend.LegendVerticalAlignment.TOP) top += legend;
        else bottom += legend;
        List<Float> yEntries = mAxisLeft.computeEntries(mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum());
        if (!isHorizontal()) {
            if (mXAxis.isEnabled()) {
                float extent = xLabelExtent() + dp(mXAxis.getYOffset());
                if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) bottom += extent; else top += extent;
            }
            if (mAxisLeft.isEnabled()) left += maxLabelWidth(mAxisLeft, yEntries) + dp(mAxisLeft.getXOffset());
            if (mAxisRight.isEnabled()) right += maxLabelWidth(mAxisRight, yEntries) + dp(mAxisRight.getXOffset());
        } else {
            if (mXAxis.isEnabled()) left += maxLabelWidth(mXAxis, mXAxis.computeEntries(windowMin, windowMax)) + dp(mXAxis.getXOffset());
            if (mAxisLeft.isEnabled()) top += textHeight(mAxisLeft) + dp(mAxisLeft.getYOffset());
            if (mAxisRight.isEnabled()) bottom += textHeight(mAxisRight) + dp(mAxisRight.getYOffset());
        }
        mViewPortHandler.setContent(left, top, getWidth() - right, getHeight() - bottom);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        calcRanges();
        computeOffsets();
        mTransformer.prepare(windowMin, windowMax, mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum(), isHorizontal());
        RectF c = mViewPortHandler.getContentRect();
        if (drawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, mPaint);
        }
        drawLimitLines(canvas, true);
        drawGrid(canvas, true);
        int save = canvas.save();
        canvas.clipRect(c);
        drawData(canvas);
        drawHighlights(canvas);
        canvas.restoreToCount(save);
        drawGrid(canvas, false);
        drawLimitLines(canvas, false);
        drawAxes(canvas);
        if (drawBorders) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(1f));
            mPaint.setPathEffect(null);
            mPaint.setColor(borderColor);
            canvas.drawRect(c, mPaint);
        }
        drawLegend(canvas);
    }

    /** Marks the selected values; line charts draw cross-hairs. */
    protected void drawHighlights(Canvas canvas) {
    }

    private void setLinePaint(int color, float widthDp, float[] dash) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(dp(widthDp));
        mPaint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dp(dash[0]), Math.max(dp(dash[1]), 0.01f)}, dp(dash[2])));
    }

    /** A line across the data area at x value v (xAxis) or y value v (value axis). */
    private void lineAcross(Canvas canvas, boolean xValue, float v) {
        RectF c = mViewPortHandler.getContentRect();
        float[] p = xValue ? mTransformer.valueToPixel(v, mAxisLeft.getAxisMinimum()) : mTransformer.valueToPixel(windowMin, v);
        boolean vertical = xValue != isHorizontal();
        if (vertical) canvas.drawLine(p[0], c.top, p[0], c.bottom, mPaint);
        else canvas.drawLine(c.left, p[1], c.right, p[1], mPaint);
    }

    private void drawGrid(Canvas canvas, boolean behindData) {
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled() && mXAxis.isDrawGridLinesBehindDataEnabled() == behindData) {
            setLinePaint(mXAxis.getGridColor(), 1f, mXAxis.getGridDash());
            for (float v : mXAxis.computeEntries(windowMin, windowMax)) lineAcross(canvas, true, v);
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawGridLinesEnabled() && mAxisLeft.isDrawGridLinesBehindDataEnabled() == behindData) {
            setLinePaint(mAxisLeft.getGridColor(), 1f, mAxisLeft.getGridDash());
            for (float v : mAxisLeft.computeEntries(mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum())) lineAcross(canvas, false, v);
        }
        mPaint.setPathEffect(null);
    }

    private void drawLimitLines(Canvas canvas, boolean behindData) {
        // Only the x axis and the left axis are scanned, so limit lines added to the right axis
        // are never drawn; MPAndroidChart draws those too.
        for (int a = 0; a < 2; a++) {
            AxisBase axis = a == 0 ? mXAxis : mAxisLeft;
            if (axis.isDrawLimitLinesBehindDataEnabled() != behindData) continue;
            for (LimitLine l : axis.getLimitLines()) {
                if (!l.isEnabled()) continue;
                setLinePaint(l.getLineColor(), l.getLineWidth(), l.getDash());
                lineAcross(canvas, a == 0, l.getLimit());
                mPaint.setPathEffect(null);
                if (l.getLabel() == null || l.getLabel().isEmpty()) continue;
                float[] p = a == 0 ? mTransformer.valueToPixel(l.getLimit(), mAxisLeft.getAxisMinimum()) : mTransformer.valueToPixel(windowMin, l.getLimit());
                RectF c = mViewPortHandler.getContentRect();
                mTextPaint.setTextSize(dp(l.getTextSize()));
                mTextPaint.setColor(l.getTextColor());
                mTextPaint.setTextAlign(Paint.Align.RIGHT);
                // Any position other than RIGHT_TOP puts the label below the line at the right
                // end. MPAndroidChart places LEFT_TOP and LEFT_BOTTOM labels at the left end.
                boolean top = l.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_TOP;
                if (a == 0) canvas.drawText(l.getLabel(), p[0] - dp(4f), top ? c.top + mTextPaint.getTextSize() : c.bottom - dp(4f), mTextPaint);
                else canvas.drawText(l.getLabel(), c.right - dp(4f), top ? p[1] - dp(4f) : p[1] + mTextPaint.getTextSize(), mTextPaint);
                mTextPaint.setTextAlign(Paint.Align.LEFT);
            }
        }
    }

    private void drawAxes(Canvas canvas) {
        RectF c = mViewPortHandler.getContentRect();
        if (mXAxis.isEnabled()) {
            if (mXAxis.isDrawAxisLineEnabled()) {
                setLinePaint(Color.GRAY, 1f, null);
                if (isHorizontal()) canvas.drawLine(c.left, c.top, c.left, c.bottom, mPaint);
                else if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) canvas.drawLine(c.left, c.bottom, c.right, c.bottom, mPaint);
                else canvas.drawLine(c.left, c.top, c.right, c.top, mPaint);
            }
            mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
            mTextPaint.setColor(mXAxis.getTextColor());
            List<Float> entries = mXAxis.computeEntries(windowMin, windowMax);
            float step = entries.size() > 1 ? entries.get(1) - entries.get(0) : 1f;
            for (float v : entries) {
                float at = mXAxis.isCenterAxisLabelsEnabled() ? v + step / 2f : v;
                if (at < windowMin || at > windowMax) continue;
                String label = mXAxis.getValueFormatter().getAxisLabel(v, mXAxis);
                float[] p = mTransformer.valueToPixel(at, mAxisLeft.getAxisMinimum());
                if (isHorizontal()) {
                    mTextPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(label, c.left - dp(mXAxis.getXOffset()), p[1] + mTextPaint.getTextSize() / 3f, mTextPaint);
                    continue;
                }
                boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
                float y = bottom ? c.bottom + dp(mXAxis.getYOffset()) + mTextPaint.getTextSize() : c.top - dp(mXAxis.getYOffset());
                int save = canvas.save();
                canvas.rotate(mXAxis.getLabelRotationAngle(), p[0], y);
                mTextPaint.setTextAlign(mXAxis.getLabelRotationAngle() == 0f ? Paint.Align.CENTER : Paint.Align.RIGHT);
                canvas.drawText(label, p[0], y, mTextPaint);
                canvas.restoreToCount(save);
            }
            mTextPaint.setTextAlign(Paint.Align.LEFT);
        }
        for (int a = 0; a < 2; a++) {
            YAxis axis = a == 0 ? mAxisLeft : mAxisRight;
            if (!axis.isEnabled()) continue;
            boolean left = a == 0;
            if (axis.isDrawAxisLineEnabled()) {
                setLinePaint(Color.GRAY, 1f, null);
                if (isHorizontal()) canvas.drawLine(c.left, left ? c.top : c.bottom, c.right, left ? c.top : c.bottom, mPaint);
                else canvas.drawLine(left ? c.left : c.right, c.top, left ? c.left : c.right, c.bottom, mPaint);
            }
            mTextPaint.setTextSize(dp(axis.getTextSize()));
            mTextPaint.setColor(axis.getTextColor());
            // both value axes show the left axis' range, which the data is drawn against
            for (float v : axis.computeEntries(mAxisLeft.getAxisMinimum(), mAxisLeft.getAxisMaximum())) {
                String label = axis.getValueFormatter().getAxisLabel(v, axis);
                float[] p = mTransformer.valueToPixel(windowMin, v);
                if (isHorizontal()) {
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label, p[0], left ? c.top - dp(axis.getYOffset()) : c.bottom + dp(axis.getYOffset()) + mTextPaint.getTextSize(), mTextPaint);
                } else {
                    mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
                    canvas.drawText(label, left ? c.left - dp(axis.getXOffset()) : c.right + dp(axis.getXOffset()), p[1] + mTextPaint.getTextSize() / 3f, mTextPaint);
                }
            }
            mTextPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    /** Draws the value text of each entry of a set above its point, when the set and the chart allow it. */
    protected void drawValues(Canvas canvas, IDataSet<?> set, float yPhase, boolean below) {
        if (!set.isDrawValuesEnabled() || mData.getEntryCount() >= mMaxVisibleValueCount || set.getValueTextSize() <= 0f) return;
        mTextPaint.setTextSize(dp(set.getValueTextSize()));
        mTextPaint.setColor(set.getValueTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float[] p = mTransformer.valueToPixel(e.getX(), e.getY() * yPhase);
            canvas.drawText(formatValue(set, e.getY()), p[0], below ? p[1] + mTextPaint.getTextSize() : p[1] - dp(4f), mTextPaint);
        }
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    @Override
    protected float[] getMarkerPosition(Entry e, int dataSetIndex) {
        return mTransformer.valueToPixel(e.getX(), e.getY());
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        Highlight best = null;
        double bestDistance = dp(mMaxHighlightDistance);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IDataSet<?> set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float[] p = mTransformer.valueToPixel(e.getX(), e.getY());
                double d = getXPadding() > 0f ? Math.abs((isHorizontal() ? p[1] - y : p[0] - x)) : Math.hypot(p[0] - x, p[1] - y);
                if (d <= bestDistance) {
                    bestDistance = d;
                    best = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return best;
    }
}
