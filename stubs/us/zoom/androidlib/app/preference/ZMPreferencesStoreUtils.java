package us.zoom.androidlib.app.preference;

// Stand-in for the meeting SDK's vendor UI library preference store (us.zoom.androidlib): over SharedPreferences.
import android.content.Context;

public final class ZMPreferencesStoreUtils {
    private ZMPreferencesStoreUtils() { }
    public static int getInt(Context c, String file, String key, int def, boolean multiProcess) {
        return c.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, def);
    }
    public static void putInt(Context c, String file, String key, int value, boolean multiProcess) {
        c.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
