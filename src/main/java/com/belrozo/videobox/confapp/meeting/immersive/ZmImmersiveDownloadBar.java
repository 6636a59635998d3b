/*
 * Adds one horizontal progress bar to the top of a given container and takes it away again; show,
 * setProgress and dismiss move that bar through the cycle.
 */
package com.belrozo.videobox.confapp.meeting.immersive;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** A thin progress bar over the meeting screen while the immersive layout downloads. */
public class ZmImmersiveDownloadBar {
    private final ProgressBar bar;
    private ViewGroup parent;
    public ZmImmersiveDownloadBar(Context context) {
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // With a max of 100, the value given to setProgress reads as a percent.
        bar.setMax(100);
    }
    public void show(View anchor) {
        // A view that is not a ViewGroup is ignored, and a second show before dismiss does
        // nothing, so the bar is never added twice.
        if (!(anchor instanceof ViewGroup) || parent != null) return;
        parent = (ViewGroup) anchor;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        parent.addView(bar, lp);
    }
    public void setProgress(int percent) { bar.setProgress(percent); }
    public boolean isShowing() { return parent != null; }
    public void dismiss() {
        if (parent != null) parent.removeView(bar);
        parent = null;
    }
}
