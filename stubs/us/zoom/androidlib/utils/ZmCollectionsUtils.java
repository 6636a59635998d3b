package us.zoom.androidlib.utils;

// Stand-in for the meeting SDK's vendor UI library collection helpers (us.zoom.androidlib).
import java.util.Collection;
import java.util.List;

public final class ZmCollectionsUtils {
    private ZmCollectionsUtils() { }
    public static boolean isCollectionEmpty(Collection<?> c) { return c == null || c.isEmpty(); }
    public static boolean isListEmpty(List<?> l) { return l == null || l.isEmpty(); }
}
