package com.belrozo.videobox.conference.helper;

import com.belrozo.videobox.conference.context.ConfContextManager;
import us.zoom.androidlib.app.ZMActivity;

/** Releases what a conference activity holds in the conference context. */
public final class ConfActivityHelper {
    private ConfActivityHelper() { }
    public static void release(ZMActivity activity) { if (activity != null) ConfContextManager.getInstance().detachActivity(activity); }
}
