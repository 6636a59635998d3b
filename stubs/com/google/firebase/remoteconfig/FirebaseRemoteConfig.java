// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), which no registry serves here: written
// from the app's calls. There is no config server, so a fetch brings nothing new and values are the defaults set.
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;

/**
 * Config values by key. Defaults come from an XML resource in the config-defaults form
 * (&lt;defaultsMap&gt;&lt;entry&gt;&lt;key/&gt;&lt;value/&gt;&lt;/entry&gt;...); with no server here a fetch activates
 * nothing, so the defaults are the values.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Reads the defaults from the app's XML resource. */
    public void setDefaults(int resourceId) {
        Map<String, String> read = new HashMap<>();
        try (XmlResourceParser parser = application().getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) { key = null; value = null; }
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if ("key".equals(tag)) key = parser.getText().trim();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) read.put(key, value == null ? "" : value);
                    tag = null;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read config defaults from resource " + resourceId, e);
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(read);
        }
    }

    private static Application application() throws Exception {
        return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }

    /** Fetches the server's values; there is no server here, so nothing new arrives. */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forResult(null);
    }

    /** Fetches and activates; the result tells whether fetched values were activated (never, here). */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    public synchronized String getString(String key) {
        String v = defaults.get(key);
        return v == null ? "" : v;
    }

    /** True for "1", "true", "t", "yes", "y" or "on" (any case); false otherwise or when the key is unknown. */
    public boolean getBoolean(String key) {
        switch (getString(key).trim().toLowerCase(java.util.Locale.ROOT)) {
            case "1": case "true": case "t": case "yes": case "y": case "on":
                return true;
            default:
                return false;
        }
    }
}
