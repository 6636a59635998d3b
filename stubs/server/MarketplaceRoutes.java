/*
 * Part of the stand-in backend (see Backend): the marketplace and push area. The request a notification button or a
 * dashboard sends through NotificationBroadcastReceiver ("parent-relation/notification/request"): kept in the store's
 * "notificationRequests" collection with the signed-in user who sent it.
 */
package server;

import com.google.gson.JsonObject;

public final class MarketplaceRoutes {
    private MarketplaceRoutes() {
    }

    public static void register(Backend b) {
        Store store = b.store;
        b.on("POST", "/parent-relation/notification/request", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return Backend.status(401, Backend.error("Unauthorized"));
            JsonObject request = req.json();
            request.add("userId", user.get("_id"));
            return Backend.ok(store.insert("notificationRequests", request));
        });
    }
}
