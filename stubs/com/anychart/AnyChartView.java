// Stand-in for AnyChart for Android (com.anychart), which no registry serves here: written from the app's calls,
// with only the members they use; the chart keeps its settings and data and AnyChartView draws them plainly.
package com.anychart;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.anychart.core.Chart;

/** Shows a chart: draws it on each onDraw (animating it in when the chart asks) and hands touches to it. */
public class AnyChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Chart chart;

    public AnyChartView(Context context) {
        super(context);
    }

    public AnyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnyChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setChart(Chart chart) {
        this.chart = chart;
        if (chart != null && chart.isAnimated()) {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(800);
            animator.addUpdateListener(a -> {
                chart.setPhase((float) a.getAnimatedValue());
                invalidate();
            });
            chart.setPhase(0f);
            animator.start();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chart != null && getWidth() > 0 && getHeight() > 0) {
            chart.draw(canvas, getWidth(), getHeight(), getResources().getDisplayMetrics().density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (chart == null) return false;
        int action = event.getActionMasked();
        boolean released = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (chart.onTouch(event.getX(), event.getY(), released)) invalidate();
        if (action == MotionEvent.ACTION_UP) performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
