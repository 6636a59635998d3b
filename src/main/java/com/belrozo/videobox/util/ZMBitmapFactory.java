/*
 * Reads only the image's bounds first, then decodes it again with a power-of-two sample size and
 * the chosen mutability and pixel format.
 */
package com.belrozo.videobox.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes an image file no larger than maxPixels (sampled down by powers of two). */
public final class ZMBitmapFactory {
    private ZMBitmapFactory() { }
    public static Bitmap decodeFile(String path, int maxPixels, boolean mutable, boolean rgb565) {
        if (path == null) return null;
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        // If the file cannot be read as an image, its bounds stay unset and null is returned
        // before any full decode.
        if (o.outWidth <= 0 || o.outHeight <= 0) return null;
        int sample = 1;
        while (maxPixels > 0 && (long) (o.outWidth / sample) * (o.outHeight / sample) > maxPixels) sample *= 2;
        BitmapFactory.Options d = new BitmapFactory.Options();
        d.inSampleSize = sample;
        d.inMutable = mutable;
        d.inPreferredConfig = rgb565 ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, d);
    }
}
