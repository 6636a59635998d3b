package us.zoom.androidlib.utils;

// Stand-in for the meeting SDK's vendor UI library time formatting (us.zoom.androidlib).
import android.content.Context;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ZmTimeUtils {
    private ZmTimeUtils() { }
    public static String formatYearMonthDay(Context context, long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(time));
    }
}
