package us.zoom.androidlib.utils;

// Stand-in for the meeting SDK's vendor UI library file helpers (us.zoom.androidlib).
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import java.io.File;
import us.zoom.androidlib.data.FileInfo;

public final class ZmFileUtils {
    private ZmFileUtils() { }
    public static boolean fileIsExists(String path) { return path != null && new File(path).exists(); }
    public static String getPublicDataPath(Context c) {
        File dir = c.getExternalFilesDir(null);
        return (dir != null ? dir : c.getFilesDir()).getAbsolutePath();
    }
    public static String getPathFromUri(Context c, Uri uri) {
        if (uri == null) return null;
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        return null;
    }
    public static String guessContentTypeFromUri(Context c, Uri uri) {
        if (uri == null) return null;
        String type = c.getContentResolver().getType(uri);
        if (type == null) {
            String ext = android.webkit.MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            type = ext == null ? null : android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return type;
    }
    /** Name and size of the content a uri names, read from its provider. */
    public static FileInfo dumpImageMetaData(Context c, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            File f = new File(uri.getPath());
            return new FileInfo(f.getName(), f.length());
        }
        try (Cursor cursor = c.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int n = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME), s = cursor.getColumnIndex(OpenableColumns.SIZE);
                return new FileInfo(n >= 0 ? cursor.getString(n) : null, s >= 0 ? cursor.getLong(s) : 0);
            }
        } catch (Exception ignored) { }
        return null;
    }
    public static String toFileSizeString(Context c, long size) {
        if (size >= 1024L * 1024 * 1024) return String.format(java.util.Locale.US, "%.2f GB", size / (1024.0 * 1024 * 1024));
        if (size >= 1024L * 1024) return String.format(java.util.Locale.US, "%.2f MB", size / (1024.0 * 1024));
        if (size >= 1024L) return String.format(java.util.Locale.US, "%.2f KB", size / 1024.0);
        return size + " bytes";
    }
}
