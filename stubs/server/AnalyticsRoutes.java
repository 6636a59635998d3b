/*
 * Part of the stand-in backend (see Backend): stands in for the analytics service the app reports to (Segment), which
 * cannot be had. ConnectApp points the analytics library at the app's server under "analytics/": project settings
 * answer with no integrations, and each uploaded batch's events are kept in the "analytics_events" collection.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class AnalyticsRoutes {
    private AnalyticsRoutes() { }

    public static void register(Backend b) {
        b.on("GET", "/analytics/v1/projects/{writeKey}/settings", req -> {
            JsonObject settings = new JsonObject();
            settings.add("integrations", new JsonObject());
            settings.add("plan", new JsonObject());
            return Backend.ok(settings);
        });
        b.on("POST", "/analytics/v1/import", req -> {
            for (JsonElement event : req.json().getAsJsonArray("batch")) {
                b.store.insert("analytics_events", event.getAsJsonObject());
            }
            return Backend.ok(new JsonObject());
        });
    }
}
