package com.belrozo.videobox.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Starts activities from any context: outside an activity the intent gets FLAG_ACTIVITY_NEW_TASK. */
public final class ActivityLauncher {
    private ActivityLauncher() { }
    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
