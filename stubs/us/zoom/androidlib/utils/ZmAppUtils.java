package us.zoom.androidlib.utils;

// Stand-in for the meeting SDK's vendor UI library app helpers (us.zoom.androidlib).
import android.os.Looper;

public final class ZmAppUtils {
    private ZmAppUtils() { }
    public static boolean isMainThread() { return Looper.myLooper() == Looper.getMainLooper(); }
}
