// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves here: written from the
// app's calls, with only the members they use; it keeps the data and draws it plainly on a Canvas.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/** Easing curves for chart animations. */
public class Easing {

    public interface EasingFunction extends TimeInterpolator {
        @Override
        float getInterpolation(float input);
    }

    public static final EasingFunction EaseInCubic = t -> t * t * t;

    public static final EasingFunction EaseInOutQuad = t -> t < 0.5f ? 2f * t * t : 1f - (float) Math.pow(-2f * t + 2f, 2) / 2f;

    public static final EasingFunction EaseInOutCubic = t -> t < 0.5f ? 4f * t * t * t : 1f - (float) Math.pow(-2f * t + 2f, 3) / 2f;
}
