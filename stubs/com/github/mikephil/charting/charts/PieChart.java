// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import java.util.List;

/** Slices sized by value, in the data set's colours, with a hole, slice labels and value texts. */
public class PieChart extends Chart<PieData> {

    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    /**
     * Only stored: this stub draws no centre text whatever the flag, while MPAndroidChart draws
     * the chart's centre text when this is enabled.
     */
    private boolean drawCenterText = true;
    private float rotationAngle = 270f;
    /**
     * Only stored: this stub never turns the pie on a drag, while MPAndroidChart lets the user
     * spin it when rotation is enabled.
     */
    private boolean rotationEnabled = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;
    private final RectF circle = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Value texts show each slice's share of the total (in percent) instead of its value. */
    public void setUsePercentValues(boolean enabled) { usePercentValues = enabled; }

    public boolean isUsePercentValuesEnabled() { return usePercentValues; }

    public boolean isDrawHoleEnabled() { return drawHole; }

    public void setDrawHoleEnabled(boolean enabled) { drawHole = enabled; }

    public void setHoleColor(int color) { holeColor = color; }

    public void setTransparentCircleColor(int color) { transparentCircleColor = color; }

    public void setTransparentCircleAlpha(int alpha) { transparentCircleAlpha = alpha; }

    /** Hole radius in percent of the pie radius. */
    public float getHoleRadius() { return holeRadius; }

    public void setHoleRadius(float percent) { holeRadius = percent; }

    /** Radius of the translucent ring around the hole, in percent of the pie radius. */
    public float getTransparentCircleRadius() { return transparentCircleRadius; }

    public void setTransparentCircleRadius(float percent) { transparentCircleRadius = percent; }

    public void setDrawCenterText(boolean enabled) { drawCenterText = enabled; }

    /** Angle, in degrees clockwise from 3 o'clock, where the first slice starts. */
    public float getRotationAngle() { return rotationAngle; }

    public void setRotationAngle(float angle) { rotationAngle = angle; }

    public boolean isRotationEnabled() { return rotationEnabled; }

    public void setRotationEnabled(boolean enabled) { rotationEnabled = enabled; }

    public void setEntryLabelColor(int color) { entryLabelColor = color; }

    /** Slice label text size in dp; 0 hides the labels. */
    public void setEntryLabelTextSize(float size) { entryLabelTextSize = size; }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        IPieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            if (label == null || label.isEmpty()) continue;
            labels.add(label);
            colors.add(set.getColor(i));
        }
    }

    private float total() {
        IPieDataSet set = mData.getDataSet();
        float sum = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) sum += Math.abs(set.getEntryForIndex(i).getValue());
        return sum;
    }

    private float shiftPx() {
        IPieDataSet set = mData.getDataSet();
        return set instanceof com.github.mikephil.charting.data.PieDataSet ? dp(((com.github.mikephil.charting.data.PieDataSet) set).getSelectionShift()) : 0f;
    }

    private void layoutCircle() {
        float legend = legendHeight();
        boolean top = mLegend.getVerticalAlignment() == com.github.mikephil.charting.components.Legend.LegendVerticalAlignment.TOP;
        float left = dp(mExtraLeft), right = getWidth() - dp(mExtraRight);
        float t = dp(mExtraTop) + (top ? legend : 0f), b = getHeight() - dp(mExtraBottom) - (top ? 0f : legend);
        mViewPortHandler.setContent(left, t, right, b);
        float radius = Math.max(0f, Math.min(right - left, b - t) / 2f - shiftPx());
        float cx = (left + right) / 2f, cy = (t + b) / 2f;
        circle.set(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    @Override
    protected void drawChart(Canvas canvas) {
        layoutCircle();
        IPieDataSet set = mData.getDataSet();
        float total = total();
        float radius = circle.width() / 2f;
        float space = set instanceof com.github.mikephil.charting.data.PieDataSet ? ((com.github.mikephil.charting.data.PieDataSet) set).getSliceSpace() : 0f;
        float angle = rotationAngle;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        for (int i = 0; i < set.getEntryCount() && total > 0f; i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f * mAnimator.getPhaseY();
            float gap = radius > 0f ? (float) Math.toDegrees(dp(space) / radius) : 0f;
            RectF r = new RectF(circle);
            if (isHighlighted(i)) {
                double mid = Math.toRadians(angle + sweep / 2f);
                r.offset((float) Math.cos(mid) * shiftPx(), (float) Math.sin(mid) * shiftPx());
            }
            mPaint.setColor(set.getColor(i));
            if (sweep - gap > 0f) canvas.drawArc(r, angle + gap / 2f, sweep - gap, true, mPaint);
            angle += sweep;
        }
        if (drawHole) {
            if (transparentCircleRadius > holeRadius) {
                mPaint.setColor((transparentCircleColor & 0x00FFFFFF) | (transparentCircleAlpha << 24));
                canvas.drawCircle(circle.centerX(), circle.centerY(), radius * transparentCircleRadius / 100f, mPaint);
            }
            mPaint.setColor(holeColor);
            canvas.drawCircle(circle.centerX(), circle.centerY(), radius * holeRadius / 100f, mPaint);
        }
        drawTexts(canvas, set, total);
        drawLegend(canvas);
    }

    private void drawTexts(Canvas canvas, IPieDataSet set, float total) {
        float radius = circle.width() / 2f;
        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        float textRadius = (radius + inner) / 2f;
        float angle = rotationAngle;
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount() && total > 0f; i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = Math.abs(e.getValue()) / total * 360f * mAnimator.getPhaseY();
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = circle.centerX() + (float) Math.cos(mid) * textRadius;
            float y = circle.centerY() + (float) Math.sin(mid) * textRadius;
            if (entryLabelTextSize > 0f && e.getLabel() != null) {
                mTextPaint.setTextSize(dp(entryLabelTextSize));
                mTextPaint.setColor(entryLabelColor);
                canvas.drawText(e.getLabel(), x, y, mTextPaint);
                y += mTextPaint.getTextSize();
            }
            if (set.isDrawValuesEnabled() && set.getValueTextSize() > 0f) {
                mTextPaint.setTextSize(dp(set.getValueTextSize()));
                mTextPaint.setColor(set.getValueTextColor());
                float value = usePercentValues ? Math.abs(e.getValue()) / total * 100f : e.getValue();
                canvas.drawText(formatValue(set, value), x, y, mTextPaint);
            }
            angle += sweep;
        }
        mTextPaint.setTextAlign(Paint.Align.LEFT);
    }

    private boolean isHighlighted(int index) {
        if (mIndicesToHighlight == null) return false;
        for (Highlight h : mIndicesToHighlight) if ((int) h.getX() == index) return true;
        return false;
    }

    @Override
    protected float[] getMarkerPosition(Entry e, int dataSetIndex) {
        IPieDataSet set = mData.getDataSet();
        float total = total(), angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
            if (set.getEntryForIndex(i) == e) {
                double mid = Math.toRadians(angle + sweep / 2f);
                // The marker always sits at three quarters of the radius here, with or without a
                // hole, whereas MPAndroidChart moves it according to the hole radius.
                float r = circle.width() / 2f * 0.75f;
                return new float[]{circle.centerX() + (float) Math.cos(mid) * r, circle.centerY() + (float) Math.sin(mid) * r};
            }
            angle += sweep;
        }
        return new float[]{circle.centerX(), circle.centerY()};
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        float dx = x - circle.centerX(), dy = y - circle.centerY();
        double distance = Math.hypot(dx, dy);
        float radius = circle.width() / 2f;
        if (distance > radius || (drawHole && distance < radius * holeRadius / 100f)) return null;
        double touch = (Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle) % 360;
        if (touch < 0) touch += 360;
        IPieDataSet set = mData.getDataSet();
        float total = total(), angle = 0f;
        for (int i = 0; i < set.getEntryCount() && total > 0f; i++) {
            angle += Math.abs(set.getEntryForIndex(i).getValue()) / total * 360f;
            if (touch <= angle) return new Highlight(i, set.getEntryForIndex(i).getValue(), 0);
        }
        return null;
    }
}
