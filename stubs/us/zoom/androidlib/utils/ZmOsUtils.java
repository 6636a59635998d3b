package us.zoom.androidlib.utils;

// Stand-in for the meeting SDK's vendor UI library OS-version helpers (us.zoom.androidlib).
import android.os.Build;

public final class ZmOsUtils {
    private ZmOsUtils() { }
    public static boolean isAtLeastN() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N; }
    public static boolean isAtLeastQ() { return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q; }
}
