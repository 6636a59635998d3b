package com.belrozo.cmmlib;

// Stand-in for the native engine's common lib paths: the app's cache and data folders.
import com.belrozo.videobox.VideoBoxApplication;

public final class AppUtil {
    private AppUtil() { }
    public static String getCachePath() { return VideoBoxApplication.getNonNullInstance().getCacheDir().getAbsolutePath(); }
    public static String getDataPath() { return VideoBoxApplication.getNonNullInstance().getFilesDir().getAbsolutePath(); }
}
