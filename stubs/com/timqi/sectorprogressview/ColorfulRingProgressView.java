// Stand-in for ColorfulRingProgressView (com.timqi.sectorprogressview), which no registry serves: a grey ring
// with a coloured arc from the top, clockwise, over percent of the circle (0..100).
package com.timqi.sectorprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorfulRingProgressView extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float percent;

    public ColorfulRingProgressView(Context context) {
        this(context, null);
    }

    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 8f * context.getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(stroke);
        ring.setColor(Color.parseColor("#E0E0E0"));
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(stroke);
        arc.setStrokeCap(Paint.Cap.ROUND);
        // The XML attributes are not read and the arc has one fixed colour; the library's view
        // draws a gradient between a start and an end colour and takes those colours, the stroke
        // width and the start angle from attributes.
        arc.setColor(Color.parseColor("#4285F4"));
    }

    public void setPercent(float percent) {
        this.percent = Math.max(0f, Math.min(100f, percent));
        invalidate();
    }

    public void setPercent(int percent) {
        setPercent((float) percent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = ring.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 2 * half) return;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        bounds.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(bounds, ring);
        if (percent > 0f) canvas.drawArc(bounds, -90f, 360f * percent / 100f, false, arc);
    }
}
