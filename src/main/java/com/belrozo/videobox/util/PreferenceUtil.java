/*
 * Reads and writes typed settings through SharedPreferences in private mode. Scalar values always
 * go to DEFAULT_FILE, while string sets go to whatever file the caller names, such as one built by
 * getPreferenceName. Each call fetches the preferences from the application instance, so any class
 * can use it once the application exists.
 */
package com.belrozo.videobox.util;

import android.content.Context;
import android.content.SharedPreferences;
import com.belrozo.videobox.VideoBoxApplication;
import java.util.HashSet;
import java.util.Set;

/** The meeting pieces' settings, in the app's SharedPreferences (the default file, or a named one). */
public final class PreferenceUtil {
    public static final String DEFAULT_FILE = "videobox_preferences";
    private PreferenceUtil() { }
    private static SharedPreferences prefs(String name) { return VideoBoxApplication.getNonNullInstance().getSharedPreferences(name, Context.MODE_PRIVATE); }

    public static boolean readBooleanValue(String key, boolean def) { return prefs(DEFAULT_FILE).getBoolean(key, def); }
    /**
     * apply writes to disk in the background, but the new value can be read straight away through
     * the same preferences.
     */
    public static void saveBooleanValue(String key, boolean value) { prefs(DEFAULT_FILE).edit().putBoolean(key, value).apply(); }
    public static long readLongValue(String key, long def) { return prefs(DEFAULT_FILE).getLong(key, def); }
    public static void saveLongValue(String key, long value) { prefs(DEFAULT_FILE).edit().putLong(key, value).apply(); }
    public static String readStringValue(String key, String def) { return prefs(DEFAULT_FILE).getString(key, def); }
    public static void saveStringValue(String key, String value) { prefs(DEFAULT_FILE).edit().putString(key, value).apply(); }
    public static void removeValue(String key) { prefs(DEFAULT_FILE).edit().remove(key).apply(); }

    /** The file name a group of settings is kept in. */
    public static String getPreferenceName(String group) { return group == null ? null : "videobox_" + group; }
    public static Set<String> readSetValues(String name, String key, Set<String> def) {
        Set<String> s = prefs(name).getStringSet(key, null);
        // The set returned by getStringSet must not be modified, so callers get a copy they are
        // free to change.
        return s == null ? def : new HashSet<>(s);
    }
    public static void saveSetValues(String name, String key, Set<String> values) { prefs(name).edit().putStringSet(key, values).apply(); }
}
