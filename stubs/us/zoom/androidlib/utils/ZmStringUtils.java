package us.zoom.androidlib.utils;

// Stand-in for the meeting SDK's vendor UI library string helpers (us.zoom.androidlib).
public final class ZmStringUtils {
    private ZmStringUtils() { }
    public static boolean isEmptyOrNull(CharSequence s) { return s == null || s.length() == 0; }
    public static boolean isEmptyOrSpace(CharSequence s) { return s == null || s.toString().trim().length() == 0; }
    public static boolean isSameString(String a, String b) { return a == null ? b == null : a.equals(b); }
    public static boolean isSameString(String a, String b, boolean caseSensitive) {
        if (a == null || b == null) return a == b;
        return caseSensitive ? a.equals(b) : a.equalsIgnoreCase(b);
    }
    public static String safeString(String s) { return s == null ? "" : s; }
}
