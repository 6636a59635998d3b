package us.zoom.androidlib.util;

// Stand-in for the meeting SDK's vendor UI library logger (us.zoom.androidlib): forwards to android.util.Log.
import android.util.Log;

public final class ZMLog {
    private ZMLog() { }
    private static String fmt(String msg, Object... args) {
        if (msg == null) return "";
        try { return args == null || args.length == 0 ? msg : String.format(msg, args); } catch (Exception e) { return msg; }
    }
    public static void d(String tag, String msg, Object... args) { Log.d(tag, fmt(msg, args)); }
    public static void i(String tag, String msg, Object... args) { Log.i(tag, fmt(msg, args)); }
    public static void w(String tag, String msg, Object... args) { Log.w(tag, fmt(msg, args)); }
    public static void e(String tag, String msg, Object... args) { Log.e(tag, fmt(msg, args)); }
    public static void d(String tag, Throwable t, String msg, Object... args) { Log.d(tag, fmt(msg, args), t); }
    public static void i(String tag, Throwable t, String msg, Object... args) { Log.i(tag, fmt(msg, args), t); }
    public static void w(String tag, Throwable t, String msg, Object... args) { Log.w(tag, fmt(msg, args), t); }
    public static void e(String tag, Throwable t, String msg, Object... args) { Log.e(tag, fmt(msg, args), t); }
    public static void w(String tag, String msg, Throwable t) { Log.w(tag, msg, t); }
    public static void e(String tag, String msg, Throwable t) { Log.e(tag, msg, t); }
}
