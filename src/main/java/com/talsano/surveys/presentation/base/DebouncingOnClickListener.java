package com.talsano.surveys.presentation.base;

import android.os.SystemClock;
import android.view.View;

/** A click listener that ignores the repeated clicks of one tap (within half a second). */
public abstract class DebouncingOnClickListener implements View.OnClickListener {
    private static final long INTERVAL_MS = 500;
    private long lastClick = -INTERVAL_MS;

    @Override
    public final void onClick(View view) {
        long now = SystemClock.uptimeMillis();
        if (now - lastClick < INTERVAL_MS) {
            return;
        }
        lastClick = now;
        doClick(view);
    }

    public abstract void doClick(View view);
}
