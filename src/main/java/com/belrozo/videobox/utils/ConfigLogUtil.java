package com.belrozo.videobox.utils;

import us.zoom.androidlib.util.ZMLog;

/** Logs calls that should not happen in the current configuration, with the caller's stack. */
public final class ConfigLogUtil {
    private ConfigLogUtil() { }
    public static void logCallWarning(String where) { ZMLog.w("ConfigLogUtil", new Throwable(where), "unexpected call: %s", where); }
}
