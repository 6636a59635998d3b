package com.belrozo.videobox.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import us.zoom.androidlib.app.ZMActivity;

/** The meeting activity a view lives in (through any context wrappers), or null. */
public final class ViewActivityFinder {
    private ViewActivityFinder() { }
    public static ZMActivity findActivity(View view) {
        Context c = view == null ? null : view.getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof ZMActivity) return (ZMActivity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
