/*
 * Stand-in for EasyPrefs (com.pixplicity.easyprefs.library.Prefs), which no registry serves: static getters and
 * setters over one SharedPreferences file, with only the members the app calls. ConnectApp calls init(context).
 */
package com.pixplicity.easyprefs.library;

import android.content.Context;
import android.content.SharedPreferences;

public final class Prefs {
    private static SharedPreferences prefs;

    private Prefs() { }

    public static void init(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private static SharedPreferences p() {
        // The library throws its own RuntimeException asking for its Builder to be built first,
        // while this stub throws IllegalStateException, also unchecked, and is set up only through
        // init.
        if (prefs == null) throw new IllegalStateException("Prefs.init(context) was not called");
        return prefs;
    }

    public static String getString(String key, String defValue) { return p().getString(key, defValue); }
    public static int getInt(String key, int defValue) { return p().getInt(key, defValue); }
    public static boolean getBoolean(String key, boolean defValue) { return p().getBoolean(key, defValue); }
    public static long getLong(String key, long defValue) { return p().getLong(key, defValue); }
    public static float getFloat(String key, float defValue) { return p().getFloat(key, defValue); }

    /** Doubles are kept as the bits of a long, so no precision is lost. */
    public static double getDouble(String key, double defValue) {
        if (!p().contains(key)) return defValue;
        return Double.longBitsToDouble(p().getLong(key, 0L));
    }

    public static void putString(String key, String value) { p().edit().putString(key, value).apply(); }
    public static void putInt(String key, int value) { p().edit().putInt(key, value).apply(); }
    public static void putBoolean(String key, boolean value) { p().edit().putBoolean(key, value).apply(); }
    public static void putLong(String key, long value) { p().edit().putLong(key, value).apply(); }
    public static void putFloat(String key, float value) { p().edit().putFloat(key, value).apply(); }
    public static void putDouble(String key, double value) {
        p().edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public static SharedPreferences.Editor clear() {
        SharedPreferences.Editor editor = p().edit().clear();
        editor.apply();
        return editor;
    }
}
