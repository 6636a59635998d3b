package us.zoom.androidlib.utils;

// Stand-in for the meeting SDK's vendor UI library display helpers (us.zoom.androidlib).
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public final class ZmUIUtils {
    private ZmUIUtils() { }
    private static DisplayMetrics dm(Context c) { return c.getResources().getDisplayMetrics(); }
    public static int dip2px(Context c, float dip) { return (int) (dip * dm(c).density + 0.5f); }
    public static int sp2px(Context c, float sp) { return (int) (sp * dm(c).scaledDensity + 0.5f); }
    public static int getDisplayWidth(Context c) { return dm(c).widthPixels; }
    public static int getDisplayHeight(Context c) { return dm(c).heightPixels; }
    public static int getDisplayArea(Context c) { return getDisplayWidth(c) * getDisplayHeight(c); }
    public static boolean isPortraitMode(Context c) { return c.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE; }
}
