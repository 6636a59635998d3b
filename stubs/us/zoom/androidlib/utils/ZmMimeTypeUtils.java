package us.zoom.androidlib.utils;

// Stand-in for the meeting SDK's vendor UI library MIME helpers (us.zoom.androidlib).
import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.MimeTypeMap;

public final class ZmMimeTypeUtils {
    private ZmMimeTypeUtils() { }
    /** Extension of a file name or path, lower case, without the dot; null when there is none. */
    public static String getFileExtendName(String name) {
        if (name == null) return null;
        int slash = name.lastIndexOf('/');
        int dot = name.lastIndexOf('.');
        if (dot <= slash || dot == name.length() - 1) return null;
        return name.substring(dot + 1).toLowerCase(java.util.Locale.ROOT);
    }
    public static String getFileExtendNameFromMimType(String mime) {
        return mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
    }
    public static boolean isVideoFile(String path) {
        String ext = getFileExtendName(path);
        String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime != null) return mime.startsWith("video/");
        return ext != null && java.util.Arrays.asList("mp4", "3gp", "mkv", "webm", "mov", "avi", "m4v").contains(ext);
    }
    public static boolean hasGooglePlayStoreApp(Context c) {
        try { c.getPackageManager().getPackageInfo("com.android.vending", 0); return true; }
        catch (PackageManager.NameNotFoundException e) { return false; }
    }
}
