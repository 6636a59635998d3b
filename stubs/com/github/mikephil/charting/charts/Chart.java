// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;
import java.util.ArrayList;
import java.util.List;

/**
 * A chart view: it keeps its data and settings and draws them on each onDraw. A tap selects the nearest value
 * (listener and marker are told); subclasses lay out and draw their kind of chart.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T mData;
    /**
     * The description is kept but this stub never draws it; MPAndroidChart writes its text in the
     * lower right corner of the chart when it is enabled.
     */
    protected final Description mDescription = new Description();
    protected final Legend mLegend = new Legend();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final ChartAnimator mAnimator = new ChartAnimator(a -> postInvalidateOnAnimation());
    protected DataRenderer mRenderer;
    protected IMarker mMarker;
    protected boolean mDrawMarkers = true;
    protected boolean mTouchEnabled = true;
    protected boolean mHighlightPerTapEnabled = true;
    protected float mDragDecelerationFrictionCoef = 0.9f;
    protected float mMaxHighlightDistance = 500f;
    protected float mExtraLeft, mExtraTop, mExtraRight, mExtraBottom;
    protected int mMaxVisibleValueCount = 100;
    protected Highlight[] mIndicesToHighlight;
    protected OnChartValueSelectedListener mSelectionListener;
    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downX, downY, lastX;
    private boolean dragging;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public T getData() {
        return mData;
    }

    public void setData(T data) {
        mData = data;
        mIndicesToHighlight = null;
        notifyDataSetChanged();
    }

    /** Re-reads the bounds of the data after its entries changed. */
    public void notifyDataSetChanged() {
        if (mData != null) mData.notifyDataChanged();
        invalidate();
    }

    public Description getDescription() { return mDescription; }

    public Legend getLegend() { return mLegend; }

    public ChartAnimator getAnimator() { return mAnimator; }

    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }

    public DataRenderer getRenderer() { return mRenderer; }

    /**
     * The renderer is only stored. Drawing goes through drawChart and the subclass's drawData
     * instead, whereas MPAndroidChart draws the data with this renderer.
     */
    public void setRenderer(DataRenderer renderer) { mRenderer = renderer; invalidate(); }

    public IMarker getMarker() { return mMarker; }

    public void setMarker(IMarker marker) { mMarker = marker; }

    public void setDrawMarkers(boolean enabled) { mDrawMarkers = enabled; }

    public boolean isTouchEnabled() { return mTouchEnabled; }

    public void setTouchEnabled(boolean enabled) { mTouchEnabled = enabled; }

    public boolean isHighlightPerTapEnabled() { return mHighlightPerTapEnabled; }

    public void setHighlightPerTapEnabled(boolean enabled) { mHighlightPerTapEnabled = enabled; }

    public float getDragDecelerationFrictionCoef() { return mDragDecelerationFrictionCoef; }

    /**
     * The clamp to 0..0.999 matches MPAndroidChart, but nothing here reads the coefficient, since
     * this stub has no fling after a drag.
     */
    public void setDragDecelerationFrictionCoef(float coef) { mDragDecelerationFrictionCoef = Math.max(0f, Math.min(coef, 0.999f)); }

    /** Largest distance, in dp, from a tap to the value it selects. */
    public float getMaxHighlightDistance() { return mMaxHighlightDistance; }

    public void setMaxHighlightDistance(float distanceDp) { mMaxHighlightDistance = distanceDp; }

    /** Value texts are drawn only while fewer entries than this are shown. */
    public void setMaxVisibleValueCount(int count) { mMaxVisibleValueCount = count; }

    /** Extra space around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraLeft = left; mExtraTop = top; mExtraRight = right; mExtraBottom = bottom;
    }

    public float getExtraBottomOffset() { return mExtraBottom; }

    public void setExtraBottomOffset(float offset) { mExtraBottom = offset; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) { mSelectionListener = listener; }

    public void animateX(int durationMillis, Easing.EasingFunction easing) { mAnimator.animateX(durationMillis, easing); }

    public void animateY(int durationMillis, Easing.EasingFunction easing) { mAnimator.animateY(durationMillis, easing); }

    public void animateXY(int durationMillisX, int durationMillisY) { mAnimator.animateXY(durationMillisX, durationMillisY); }

    /** Selects these values (null or empty clears the selection); the listener is not called. */
    public void highlightValues(Highlight[] highs) {
        mIndicesToHighlight = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    public Highlight[] getHighlighted() { return mIndicesToHighlight; }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            mTextPaint.setColor(Color.rgb(247, 189, 51));
            mTextPaint.setTextSize(dp(12f));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        drawChart(canvas);
        drawMarkers(canvas);
    }

    /** Lays out (sets the view port) and draws the chart. */
    protected abstract void drawChart(Canvas canvas);

    /** Pixel position of an entry of a data set. */
    protected abstract float[] getMarkerPosition(Entry e, int dataSetIndex);

    /** The value selected by a tap at this pixel, or null. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    protected void drawMarkers(Canvas canvas) {
        if (mMarker == null || !mDrawMarkers || mIndicesToHighlight == null) return;
        for (Highlight h : mIndicesToHighlight) {
            Entry e = mData.getEntryForHighlight(h);
            if (e == null) continue;
            float[] pos = getMarkerPosition(e, h.getDataSetIndex());
            mMarker.refreshContent(e, h);
            mMarker.draw(canvas, pos[0], pos[1]);
        }
    }

    /** Text of a value as its data set's formatter (or the default one) writes it. */
    protected String formatValue(IDataSet<?> set, float value) {
        ValueFormatter f = set.getValueFormatter();
        return f != null ? f.getFormattedValue(value) : new ValueFormatter() { }.getFormattedValue(value);
    }

    // ---- legend ----

    /** Labels and colours the legend lists: one per data set. */
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (IDataSet<?> set : mData.getDataSets()) {
            if (set == null || set.getLabel() == null || set.getLabel().isEmpty()) continue;
            labels.add(set.getLabel());
            colors.add(set.getColor());
        }
    }

    private List<List<Integer>> legendRows(List<String> labels, float width) {
        List<List<Integer>> rows = new ArrayList<>();
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        float x = 0f;
        List<Integer> row = new ArrayList<>();
        for (int i = 0; i < labels.size(); i++) {
            float w = legendItemWidth(labels.get(i));
            if (!row.isEmpty() && mLegend.isWordWrapEnabled() && x + w > width) {
                rows.add(row);
                row = new ArrayList<>();
                x = 0f;
            }
            row.add(i);
            x += w + dp(mLegend.getXEntrySpace());
        }
        if (!row.isEmpty()) rows.add(row);
        return rows;
    }

    private float legendItemWidth(String label) {
        return dp(8f) + dp(4f) + mTextPaint.measureText(label);
    }

    /** Height the legend takes outside the data area (0 when it is off or drawn inside). */
    protected float legendHeight() {
        if (!mLegend.isEnabled() || mLegend.isDrawInsideEnabled() || mData == null) return 0f;
        List<String> labels = new ArrayList<>();
        collectLegend(labels, new ArrayList<>());
        if (labels.isEmpty()) return 0f;
        int rows = legendRows(labels, getWidth() - dp(mLegend.getXOffset()) * 2).size();
        float line = dp(mLegend.getTextSize()) * 1.2f;
        return rows * line + (rows - 1) * dp(mLegend.getYEntrySpace()) + dp(mLegend.getYOffset()) + dp(4f);
    }

    protected void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) return;
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectLegend(labels, colors);
        if (labels.isEmpty()) return;
        float left = dp(mLegend.getXOffset());
        float width = getWidth() - 2 * left;
        List<List<Integer>> rows = legendRows(labels, width);
        float line = dp(mLegend.getTextSize()) * 1.2f;
        float total = rows.size() * line + (rows.size() - 1) * dp(mLegend.getYEntrySpace());
        RectF c = mViewPortHandler.getContentRect();
        float y = mLegend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                ? (mLegend.isDrawInsideEnabled() ? c.top : 0f) + dp(mLegend.getYOffset())
                : (mLegend.isDrawInsideEnabled() ? c.bottom : getHeight()) - dp(mLegend.getYOffset()) - total;
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextSize(dp(mLegend.getTextSize()));
        for (List<Integer> row : rows) {
            float rowWidth = 0f;
            for (int i : row) rowWidth += legendItemWidth(labels.get(i)) + dp(mLegend.getXEntrySpace());
            rowWidth -= dp(mLegend.getXEntrySpace());
            // Only CENTER is handled separately; a RIGHT alignment is laid out from the left edge
            // like LEFT, unlike MPAndroidChart.
            float x = mLegend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.CENTER ? left + (width - rowWidth) / 2f : left;
            float mid = y + line / 2f;
            for (int i : row) {
                mPaint.setColor(colors.get(i));
                // Every form except LINE comes out as a filled square here, circles and NONE
                // included; MPAndroidChart draws circles as circles and draws no shape for NONE.
                if (mLegend.getForm() == Legend.LegendForm.LINE) {
                    mPaint.setStrokeWidth(dp(3f));
                    canvas.drawLine(x, mid, x + dp(8f), mid, mPaint);
                } else {
                    mPaint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(x, mid - dp(4f), x + dp(8f), mid + dp(4f), mPaint);
                }
                canvas.drawText(labels.get(i), x + dp(12f), mid + mTextPaint.getTextSize() / 3f, mTextPaint);
                x += legendItemWidth(labels.get(i)) + dp(mLegend.getXEntrySpace());
            }
            y += line + dp(mLegend.getYEntrySpace());
        }
    }

    // ---- touch ----

    /** Moves the shown range by a drag of dx pixels; charts that can pan override it. */
    protected void onDrag(float dx) {
    }

    protected boolean isDragAllowed() {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > slop) dragging = true;
                if (dragging && isDragAllowed()) {
                    onDrag(event.getX() - lastX);
                    invalidate();
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                    if (mHighlightPerTapEnabled && mData.isHighlightEnabled()) selectAt(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void selectAt(float x, float y) {
        Highlight h = getHighlightByTouchPoint(x, y);
        Highlight current = mIndicesToHighlight == null ? null : mIndicesToHighlight[0];
        if (h == null || (current != null && current.getX() == h.getX() && current.getY() == h.getY()
                && current.getDataSetIndex() == h.getDataSetIndex())) {
            mIndicesToHighlight = null;
            if (mSelectionListener != null) mSelectionListener.onNothingSelected();
        } else {
            mIndicesToHighlight = new Highlight[]{h};
            if (mSelectionListener != null) mSelectionListener.onValueSelected(mData.getEntryForHighlight(h), h);
        }
        invalidate();
    }
}
