// Stand-in for RoundedHorizontalProgressBar (com.sasank.roundedhorizontalprogress), which no registry serves:
// a horizontal ProgressBar (0..max, 100 unless android:max says otherwise) drawn as a rounded track with a
// rounded fill, both colours set by setProgressColors.
package com.sasank.roundedhorizontalprogress;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

public class RoundedHorizontalProgressBar extends ProgressBar {

    public RoundedHorizontalProgressBar(Context context) {
        this(context, null);
    }

    public RoundedHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        setProgressColors(Color.parseColor("#D6D6D6"), Color.parseColor("#4285F4"));
    }

    public void setProgressColors(int backgroundColor, int progressColor) {
        int progress = getProgress();
        float radius = 50f * getResources().getDisplayMetrics().density;
        LayerDrawable layers = new LayerDrawable(new Drawable[] {
                rounded(backgroundColor, radius),
                new ClipDrawable(rounded(progressColor, radius), Gravity.START, ClipDrawable.HORIZONTAL)});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        setProgressDrawable(layers);
        // a new drawable shows its level only once the progress is set again
        setProgress(0);
        setProgress(progress);
    }

    private static GradientDrawable rounded(int color, float radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radius);
        return d;
    }
}
