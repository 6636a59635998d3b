package us.zoom.androidlib.utils;

// Stand-in for the meeting SDK's vendor UI library locale helper (us.zoom.androidlib).
import java.util.Locale;

public final class ZmLocaleUtils {
    private ZmLocaleUtils() { }
    public static Locale getLocalDefault() { return Locale.getDefault(); }
}
