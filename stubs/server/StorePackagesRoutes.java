/*
 * Part of the stand-in backend (see Backend): the institute's store packages as the student home lists them (the
 * dashboard's "courses you may like" and the Online Store tab; the parent's recommended courses), a page at a time
 * from the seeded "storeProducts" of the organisation. A public store (the organisation's store.isPublic) lists them to
 * visitors too, as the login screen's store link shows them before anyone signs in.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

public final class StorePackagesRoutes {
    private static final int PAGE_SIZE = 10;

    private StorePackagesRoutes() {
    }

    public static void register(Backend b) {
        b.on("POST", "/api/v1/marketplace/packages", req -> {
            JsonObject org = b.store.first("organisations", "_id", req.get("orgId"));
            boolean open = org != null && org.has("store") && "true".equals(Store.str(org.getAsJsonObject("store"), "isPublic"));
            if (!open && AuthRoutes.sessionUser(b.store, req) == null) return Backend.status(401, Backend.error("Unauthorized"));
            List<JsonObject> all = b.store.where("storeProducts", "orgId", req.get("orgId"));
            String page = req.get("page");
            int from = Math.min(all.size(), (page == null ? 0 : Math.max(0, Integer.parseInt(page) - 1)) * PAGE_SIZE);
            JsonArray data = new JsonArray();
            for (JsonObject product : all.subList(from, Math.min(all.size(), from + PAGE_SIZE))) data.add(listed(product));
            JsonObject out = new JsonObject();
            out.add("data", data);
            return Backend.ok(out);
        });
    }

    /** A package in a list names its sections by id (ProductData reads strings); the details carry them whole. */
    static JsonObject listed(JsonObject product) {
        JsonObject item = product.deepCopy();
        JsonArray sections = new JsonArray();
        if (product.has("sections")) for (JsonElement section : product.getAsJsonArray("sections")) sections.add(section.getAsJsonObject().get("_id"));
        item.add("sections", sections);
        return item;
    }
}
