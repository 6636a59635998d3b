/*
 * Writes a bitmap to the given path as a JPEG at the given quality and reports success as a
 * boolean instead of throwing.
 */
package com.belrozo.videobox.util;

import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Saves a bitmap as a JPEG file. */
public final class BitmapFileUtils {
    private BitmapFileUtils() { }
    public static boolean saveToFile(Bitmap bitmap, String path, int quality) {
        if (bitmap == null || path == null) return false;
        File f = new File(path);
        // Missing parent folders are created first; a bare file name with no parent folder skips
        // this step.
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }
}
