// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

/** Runs the x / y phases (0..1) of a chart animation and asks the chart to redraw on each step. */
public class ChartAnimator {

    private final ValueAnimator.AnimatorUpdateListener listener;
    private float phaseX = 1f;
    private float phaseY = 1f;

    public ChartAnimator(ValueAnimator.AnimatorUpdateListener listener) {
        this.listener = listener;
    }

    public float getPhaseX() {
        return phaseX;
    }

    public float getPhaseY() {
        return phaseY;
    }

    public void animateX(int durationMillis, TimeInterpolator easing) {
        run(durationMillis, easing, true);
    }

    public void animateY(int durationMillis, TimeInterpolator easing) {
        run(durationMillis, easing, false);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        run(durationMillisX, null, true);
        run(durationMillisY, null, false);
    }

    private void run(int duration, TimeInterpolator easing, boolean x) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        if (easing != null) animator.setInterpolator(easing);
        animator.addUpdateListener(a -> {
            float v = (float) a.getAnimatedValue();
            if (x) phaseX = v; else phaseY = v;
            if (listener != null) listener.onAnimationUpdate(a);
        });
        if (x) phaseX = 0f; else phaseY = 0f;
        animator.start();
    }
}
