/*
 * Keeps the ids of hidden IM sessions in a static in-memory set, which is read from the
 * person_info preferences on first use and written back whole whenever a call changes it.
 */
package com.belrozo.videobox.hiddensession;

import com.belrozo.videobox.util.PreferenceUtil;

import java.util.HashSet;
import java.util.Set;

import us.zoom.androidlib.utils.ZmStringUtils;

public class HiddenSessionStore {
    // Ids of hidden IM sessions, loaded lazily from the "person_info" preferences
    private static Set<String> hiddenSessions;

    /**
     * Loads only while the cache is null, so after the first call the set is reused even if it
     * came back empty, and the preferences are not read again.
     */
    private static Set<String> loadHiddenSessions() {
        if (hiddenSessions == null) {
            hiddenSessions = new HashSet<>();
            String personKey = PreferenceUtil.getPreferenceName("person_info");
            if (personKey != null) {
                Set<String> values = PreferenceUtil.readSetValues(personKey, "IM_HIDE_SESSION", null);
                if (values != null && !values.isEmpty()) {
                    hiddenSessions.addAll(values);
                }
            }
        }
        return hiddenSessions;
    }

    public static boolean isHiddenSession(String sessionId) {
        // Blank or whitespace ids are never hidden and never trigger the load.
        if (ZmStringUtils.isEmptyOrSpace(sessionId)) {
            return false;
        }
        Set<String> hiddenSessions = loadHiddenSessions();
        return hiddenSessions.contains(sessionId);
    }

    public static void setHiddenSession(String sessionId, boolean hidden) {
        if (ZmStringUtils.isEmptyOrSpace(sessionId)) {
            return;
        }
        Set<String> hiddenSessions = loadHiddenSessions();
        // Saving happens only on a real change; for example, hiding an id that is already hidden
        // writes nothing.
        boolean modified = false;
        if (hidden) {
            if (!hiddenSessions.contains(sessionId)) {
                hiddenSessions.add(sessionId);
                modified = true;
            }
        } else {
            if (hiddenSessions.contains(sessionId)) {
                hiddenSessions.remove(sessionId);
                modified = true;
            }
        }
        if (modified) {
            String personKey = PreferenceUtil.getPreferenceName("person_info");
            // Without a preference name, the change stays in memory only.
            if (personKey != null) {
                PreferenceUtil.saveSetValues(personKey, "IM_HIDE_SESSION", hiddenSessions);
            }
        }
    }
}
