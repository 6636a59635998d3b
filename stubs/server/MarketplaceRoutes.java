/*
 * Part of the stand-in backend (see Backend): the marketplace and push area.
 * - The request a notification button or a dashboard sends through NotificationBroadcastReceiver
 *   ("parent-relation/notification/request"): kept in "notificationRequests" with the signed-in user who sent it.
 * - A package's details with its sections ("products/{id}"), is_purchased from "purchases".
 * - A purchased course's contents and the learner's progress (kept on the purchase; 403 when not purchased).
 * - The signed-in user's purchased courses ("my-courses", from "purchases", tagged with the product's category), and
 *   the store's categories (the distinct categories of the products).
 * - The signed-in user's cart over the seeded "storeProducts" (seed-marketplace.json): add, remove, coupon removal,
 *   checkout (an order id, or "free_order" when nothing is due), commit and payment status. A paid order is Complete
 *   only once "payments" holds a captured payment for its order id; the payment provider is not part of this
 *   stand-in, so nothing here records one (a test's own call does). Completed carts become "purchases".
 * - A video link's direct streams ("extract-url"): the streams known for the link ("videoStreams": {link, itag, url};
 *   this stand-in fetches no video site), each url encrypted as the course player's CryptLib decrypts it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

public final class MarketplaceRoutes {
    /** The key string ViewCourseActivity decrypts stream links with. */
    private static final String VIDEO_KEY = "YOUR_VIDEO_DECRYPTION_KEY";

    private MarketplaceRoutes() {
    }

    public static void register(Backend b) {
        Store store = b.store;
        store.load("/server/seed-marketplace.json");
        b.on("POST", "/parent-relation/notification/request", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return Backend.status(401, Backend.error("Unauthorized"));
            JsonObject request = req.json();
            request.add("userId", user.get("_id"));
            return Backend.ok(store.insert("notificationRequests", request));
        });

        b.on("POST", "/api/v1/marketplace/cart", req -> withCart(store, req, cart -> Backend.ok(cartResponse(store, cart))));
        b.on("POST", "/api/v1/marketplace/cart/add", req -> withCart(store, req, cart -> {
            JsonArray items = cart.getAsJsonArray("items");
            for (JsonElement id : req.json().getAsJsonArray("products")) {
                if (store.first("storeProducts", "_id", id.getAsString()) == null) {
                    return Backend.status(404, Backend.error("Product not found"));
                }
                if (!items.contains(id)) items.add(id);
            }
            return Backend.ok(cartResponse(store, cart));
        }));
        b.on("POST", "/api/v1/marketplace/cart/remove", req -> withCart(store, req, cart -> {
            if ("true".equals(req.query.get("all"))) {
                cart.add("items", new JsonArray());
            } else {
                for (JsonElement id : req.json().getAsJsonArray("products")) cart.getAsJsonArray("items").remove(id);
            }
            return Backend.ok(cartResponse(store, cart));
        }));
        b.on("POST", "/api/v1/marketplace/cart/coupon", req -> withCart(store, req, cart -> {
            JsonObject coupon = store.first("coupons", "code", String.valueOf(req.get("code")).trim().toUpperCase());
            JsonArray orgs = AuthRoutes.sessionUser(store, req).getAsJsonArray("organisations");
            if (coupon == null || orgs == null || !orgs.contains(coupon.get("orgId"))) {
                return Backend.status(422, Backend.error("Invalid coupon code"));
            }
            cart.addProperty("coupon_code", Store.str(coupon, "code"));
            return Backend.ok(cartResponse(store, cart));
        }));
        b.on("POST", "/api/v1/marketplace/cart/coupon/remove", req -> withCart(store, req, cart -> {
            cart.addProperty("coupon_code", "");
            return Backend.ok(cartResponse(store, cart));
        }));
        b.on("POST", "/api/v1/marketplace/cart/checkout", req -> withCart(store, req, cart -> {
            if (cart.getAsJsonArray("items").size() == 0) return Backend.status(422, Backend.error("Cart is empty"));
            double payable = cartResponse(store, cart).getAsJsonObject("data").get("payable").getAsDouble();
            cart.addProperty("orderId", payable > 0 ? "order_" + UUID.randomUUID().toString().replace("-", "") : "free_order");
            cart.add("address", req.json().get("address"));
            cart.addProperty("status", "Processing");
            return Backend.ok(cartResponse(store, cart));
        }));
        b.on("POST", "/api/v1/marketplace/cart/commit", req -> withCart(store, req, cart -> {
            JsonObject body = req.json();
            String orderId = Store.str(cart, "orderId");
            if (!Store.str(cart, "_id").equals(Store.str(body, "cartId")) || orderId == null || !orderId.equals(Store.str(body, "orderId"))) {
                return Backend.status(422, Backend.error("Cart is not checked out"));
            }
            if (!"free_order".equals(orderId) && store.first("payments", "orderId", orderId) == null) {
                return Backend.status(402, Backend.error("Payment not received"));
            }
            JsonObject done = cartResponse(store, cart);
            complete(store, cart);
            return Backend.ok(done);
        }));
        b.on("POST", "/api/v1/marketplace/my-courses", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return Backend.status(401, Backend.error("Unauthorized"));
            JsonArray items = new JsonArray();
            for (JsonObject purchase : store.where("purchases", "userId", Store.str(user, "_id"))) {
                JsonObject product = store.first("storeProducts", "_id", Store.str(purchase, "productId"));
                if (product == null) continue;
                JsonObject item = new JsonObject();
                item.add("id", product.get("_id"));
                item.add("name", product.get("title"));
                item.add("description", product.get("description"));
                item.add("mainDocument", product.getAsJsonObject("image_gallery").get("cover_image"));
                item.add("fee", product.get("payable_cost"));
                item.addProperty("currency_symbol", "\u20b9");
                JsonObject category = new JsonObject();
                category.add("name", product.get("category"));
                item.add("pr_cat", category);
                item.addProperty("enrolled", true);
                item.addProperty("status", "Enrolled");
                items.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            JsonObject out = new JsonObject();
            out.add("data", data);
            return Backend.ok(out);
        });
        // The store's categories: the distinct categories of the stored products (the tags the course lists filter by)
        b.on("GET", "/api/v1/store/categories", req -> {
            JsonArray categories = new JsonArray();
            java.util.Set<String> seen = new java.util.HashSet<>();
            for (JsonObject product : store.all("storeProducts")) {
                String name = Store.str(product, "category");
                if (name == null || !seen.add(name)) continue;
                JsonObject category = new JsonObject();
                category.addProperty("name", name);
                categories.add(category);
            }
            return Backend.ok(categories);
        });
        b.on("GET", "/api/v1/marketplace/products/{id}", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            JsonObject product = store.first("storeProducts", "_id", req.get("id"));
            if (product == null) return Backend.status(404, Backend.error("Product not found"));
            JsonObject data = product.deepCopy();
            data.add("id", product.get("_id"));
            if (!data.has("sections")) data.add("sections", new JsonArray());
            data.addProperty("is_purchased", user != null && !store.where("purchases", p ->
                    Store.str(user, "_id").equals(Store.str(p, "userId")) && req.get("id").equals(Store.str(p, "productId"))).isEmpty());
            JsonObject out = new JsonObject();
            out.add("data", data);
            out.addProperty("updateLogExists", false);
            return Backend.ok(out);
        });
        b.on("GET", "/api/v1/marketplace/courses/{id}/content", req -> {
            JsonObject purchase = purchaseOf(store, req);
            if (purchase == null) return Backend.status(403, Backend.error("Course not purchased"));
            JsonObject data = store.first("storeProducts", "_id", req.get("id")).deepCopy();
            data.add("id", data.get("_id"));
            if (!data.has("sections")) data.add("sections", new JsonArray());
            data.addProperty("is_purchased", true);
            JsonObject out = new JsonObject();
            out.add("data", data);
            out.addProperty("updateLogExists", false);
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/marketplace/courses/{id}/progress", req -> {
            JsonObject purchase = purchaseOf(store, req);
            if (purchase == null) return Backend.status(403, Backend.error("Course not purchased"));
            java.util.Set<String> all = new java.util.HashSet<>();
            JsonObject product = store.first("storeProducts", "_id", req.get("id"));
            if (product.has("sections")) collect(product.getAsJsonArray("sections"), all);
            String contentId = req.get("contentId");
            if (!all.contains(contentId)) return Backend.status(404, Backend.error("Content not found"));
            JsonArray done = purchase.has("done") ? purchase.getAsJsonArray("done") : new JsonArray();
            if (!done.contains(new com.google.gson.JsonPrimitive(contentId))) done.add(contentId);
            purchase.add("done", done);
            double progress = 100.0 * done.size() / all.size();
            JsonObject out = new JsonObject();
            out.addProperty("progress", progress);
            out.addProperty("has_review", !store.where("reviews", "purchaseId", Store.str(purchase, "_id")).isEmpty());
            out.addProperty("show_popup", progress > 30.0);
            out.add("inv_id", purchase.get("_id"));
            return Backend.ok(out);
        });
        // A learner's rating and review of a purchased course (the review prompt of the course player)
        b.on("POST", "/api/v1/marketplace/reviews", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return Backend.status(401, Backend.error("Unauthorized"));
            JsonObject purchase = store.first("purchases", "_id", req.get("inv_id"));
            if (purchase == null || !Store.str(purchase, "userId").equals(Store.str(user, "_id"))) {
                return Backend.status(404, Backend.error("Purchase not found"));
            }
            int rating = (int) Double.parseDouble(req.get("rating"));
            if (rating < 1 || rating > 5) return Backend.status(422, Backend.error("Rate the course from 1 to 5"));
            JsonObject review = new JsonObject();
            review.add("purchaseId", purchase.get("_id"));
            review.add("productId", purchase.get("productId"));
            review.addProperty("rating", rating);
            review.addProperty("review", req.get("review"));
            store.insert("reviews", review);
            JsonObject out = new JsonObject();
            out.addProperty("message", "Thank you for the review");
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/store/content/extract-url", req -> {
            if (AuthRoutes.sessionUser(store, req) == null) return Backend.status(401, Backend.error("Unauthorized"));
            JsonArray streams = new JsonArray();
            for (JsonObject known : store.where("videoStreams", "link", req.get("link"))) {
                JsonObject stream = new JsonObject();
                stream.add("itag", known.get("itag"));
                stream.addProperty("url", encrypt(Store.str(known, "url")));
                streams.add(stream);
            }
            return Backend.ok(streams);
        });
        b.on("GET", "/api/v1/marketplace/cart/{cartId}/payment-status", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return Backend.status(401, Backend.error("Unauthorized"));
            JsonObject cart = store.first("carts", "_id", req.get("cartId"));
            if (cart == null || !Store.str(cart, "userId").equals(Store.str(user, "_id"))) {
                return Backend.status(404, Backend.error("Cart not found"));
            }
            String orderId = Store.str(cart, "orderId");
            if ("Processing".equals(Store.str(cart, "status")) && orderId != null && !"free_order".equals(orderId)) {
                JsonObject payment = store.first("payments", "orderId", orderId);
                if (payment != null) complete(store, cart);
                else cart.addProperty("status", "Failed");
            }
            JsonObject out = new JsonObject();
            out.addProperty("cartId", Store.str(cart, "_id"));
            out.addProperty("status", Store.str(cart, "status"));
            return Backend.ok(out);
        });
    }

    /** The signed-in user's purchase of the course in the path, or null. */
    private static JsonObject purchaseOf(Store store, Backend.Request req) {
        JsonObject user = AuthRoutes.sessionUser(store, req);
        if (user == null) return null;
        return store.where("purchases", p -> Store.str(user, "_id").equals(Store.str(p, "userId"))
                && req.get("id").equals(Store.str(p, "productId"))).stream().findFirst().orElse(null);
    }

    /** The ids of the contents (sub-section contents included) under the given sections or contents. */
    private static void collect(JsonArray nodes, java.util.Set<String> ids) {
        for (JsonElement node : nodes) {
            JsonObject o = node.getAsJsonObject();
            if (o.has("contents")) collect(o.getAsJsonArray("contents"), ids);
            if (o.has("type") && !"sub-section".equals(Store.str(o, "type"))) ids.add(Store.str(o, "_id"));
        }
    }

    /** Encrypted as the course player's CryptLib decrypts it. */
    private static String encrypt(String text) {
        return Admin2Routes.encrypt(text, VIDEO_KEY);
    }

    private interface CartRoute {
        Backend.Response handle(JsonObject cart);
    }

    /** The signed-in user's open cart, created empty on first use. */
    private static Backend.Response withCart(Store store, Backend.Request req, CartRoute route) {
        JsonObject user = AuthRoutes.sessionUser(store, req);
        if (user == null) return Backend.status(401, Backend.error("Unauthorized"));
        String userId = Store.str(user, "_id");
        java.util.List<JsonObject> open = store.where("carts", c -> userId.equals(Store.str(c, "userId"))
                && !"Complete".equals(Store.str(c, "status")));
        JsonObject cart = open.isEmpty() ? null : open.get(0);
        if (cart == null) {
            cart = new JsonObject();
            cart.addProperty("userId", userId);
            cart.add("items", new JsonArray());
            cart.addProperty("coupon_code", "");
            cart = store.insert("carts", cart);
        }
        synchronized (cart) {
            return route.handle(cart);
        }
    }

    /** The purchases are recorded and the cart is closed. */
    private static void complete(Store store, JsonObject cart) {
        for (JsonElement id : cart.getAsJsonArray("items")) {
            JsonObject purchase = new JsonObject();
            purchase.add("userId", cart.get("userId"));
            purchase.add("productId", id);
            purchase.add("orderId", cart.get("orderId"));
            store.insert("purchases", purchase);
        }
        cart.addProperty("status", "Complete");
    }

    private static JsonObject cartResponse(Store store, JsonObject cart) {
        JsonArray items = new JsonArray();
        double payable = 0;
        for (JsonElement id : cart.getAsJsonArray("items")) {
            JsonObject product = store.first("storeProducts", "_id", id.getAsString());
            if (product == null) continue;
            items.add(product);
            payable += product.get("payable_cost").getAsDouble();
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", Store.str(cart, "_id"));
        data.add("items", items);
        JsonObject coupon = Store.str(cart, "coupon_code") == null ? null : store.first("coupons", "code", Store.str(cart, "coupon_code"));
        double discount = coupon == null ? 0.0 : Math.round(payable * coupon.get("percent").getAsDouble()) / 100.0;
        data.addProperty("payable", payable - discount);
        data.addProperty("discount", discount);
        data.addProperty("convenience_fee", 0.0);
        data.add("coupon_code", cart.get("coupon_code"));
        data.addProperty("orderId", Store.str(cart, "orderId") == null ? "" : Store.str(cart, "orderId"));
        data.addProperty("status", Store.str(cart, "status"));
        JsonObject out = new JsonObject();
        out.add("data", data);
        return out;
    }
}
