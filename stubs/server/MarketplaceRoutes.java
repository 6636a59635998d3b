/*
 * Part of the stand-in backend (see Backend): the marketplace and push area.
 * - The request a notification button or a dashboard sends through NotificationBroadcastReceiver
 *   ("parent-relation/notification/request"): kept in "notificationRequests" with the signed-in user who sent it.
 * - A package's details with its sections ("products/{id}"), is_purchased from "purchases"; a course's contents as
 *   the same details (locked contents stay locked for one not bought), and the learner's progress (kept on the purchase;
 *   403 when not purchased).
 * - The signed-in user's purchased courses ("my-courses", from "purchases", with the product's type and category), and
 *   the store's categories (the distinct categories of the products).
 * - The signed-in user's cart over the seeded "storeProducts" (seed-marketplace.json): add, remove, coupon removal,
 *   checkout (an order id, or "free_order" when nothing is due), commit and payment status. "carts" holds the carts of
 *   both stores (this one and the old institute store of StudentMiscRoutes, "store": "institute"), one shape:
 *   {userId, orgId, store, items, coupon_code, orderId, status, checkedOutAt, address}. Changing a checked-out cart voids
 *   its order. An order is Processing until "payments" holds a captured payment for it of exactly the order's payable
 *   ({orderId, amount in paise as the gateway counts, status "captured"}; then Complete), a failed one (status
 *   "failed") or ORDER_TIMEOUT passes (then Failed); a captured payment recorded later still completes it. The payment
 *   provider is not part of this stand-in, so nothing here records a payment (a test's own call does). A completed
 *   cart's lines become "purchases" {orgId, userId, userName, productId, title, amount, date, orderId}, what the admin's
 *   revenue sums.
 * - A video link's direct streams ("extract-url"): the streams known for the link ("videoStreams": {link, itag, url};
 *   this stand-in fetches no video site), each url encrypted as the course player's CryptLib decrypts it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

public final class MarketplaceRoutes {
    /** How long an order waits for its payment before it counts as failed (the gateway's order expiry). */
    static final long ORDER_TIMEOUT = 30L * 60 * 1000;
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
            voidOrder(cart);
            return Backend.ok(cartResponse(store, cart));
        }));
        b.on("POST", "/api/v1/marketplace/cart/remove", req -> withCart(store, req, cart -> {
            if ("true".equals(req.query.get("all"))) {
                cart.add("items", new JsonArray());
            } else {
                for (JsonElement id : req.json().getAsJsonArray("products")) cart.getAsJsonArray("items").remove(id);
            }
            voidOrder(cart);
            return Backend.ok(cartResponse(store, cart));
        }));
        b.on("POST", "/api/v1/marketplace/cart/coupon", req -> withCart(store, req, cart -> {
            JsonObject coupon = store.first("coupons", "code", String.valueOf(req.get("code")).trim().toUpperCase());
            JsonArray orgs = AuthRoutes.sessionUser(store, req).getAsJsonArray("organisations");
            if (coupon == null || orgs == null || !orgs.contains(coupon.get("orgId"))) {
                return Backend.status(422, Backend.error("Invalid coupon code"));
            }
            cart.addProperty("coupon_code", Store.str(coupon, "code"));
            voidOrder(cart);
            return Backend.ok(cartResponse(store, cart));
        }));
        b.on("POST", "/api/v1/marketplace/cart/coupon/remove", req -> withCart(store, req, cart -> {
            cart.addProperty("coupon_code", "");
            voidOrder(cart);
            return Backend.ok(cartResponse(store, cart));
        }));
        b.on("POST", "/api/v1/marketplace/cart/checkout", req -> withCart(store, req, cart -> {
            if (cart.getAsJsonArray("items").size() == 0) return Backend.status(422, Backend.error("Cart is empty"));
            cart.addProperty("orderId", payable(store, cart) > 0 ? "order_" + UUID.randomUUID().toString().replace("-", "") : "free_order");
            cart.add("address", req.json().get("address"));
            checkedOut(cart);
            return Backend.ok(cartResponse(store, cart));
        }));
        b.on("POST", "/api/v1/marketplace/cart/commit", req -> withCart(store, req, cart -> {
            JsonObject body = req.json();
            String orderId = Store.str(cart, "orderId");
            if (!Store.str(cart, "_id").equals(Store.str(body, "cartId")) || orderId == null || !orderId.equals(Store.str(body, "orderId"))) {
                return Backend.status(422, Backend.error("Cart is not checked out"));
            }
            if (!"free_order".equals(orderId) && !captured(store, orderId, payable(store, cart))) {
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
                item.add("type", product.get("type"));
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
        // A package's details, and a course's contents: the same package, locked contents locked only for one not bought
        b.on("GET", "/api/v1/marketplace/products/{id}", req -> details(store, req));
        b.on("GET", "/api/v1/marketplace/courses/{id}/content", req -> details(store, req));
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
            synchronized (cart) {
                if (!"Complete".equals(Store.str(cart, "status")) && orderId != null && !"free_order".equals(orderId)) {
                    if (captured(store, orderId, payable(store, cart))) complete(store, cart);
                    else if (!store.where("payments", p -> orderId.equals(Store.str(p, "orderId")) && "failed".equals(Store.str(p, "status"))).isEmpty()
                            || System.currentTimeMillis() - cart.get("checkedOutAt").getAsLong() > ORDER_TIMEOUT) {
                        cart.addProperty("status", "Failed");
                    }
                }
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

    /** A package with its sections as the course screens read it, is_purchased for the signed-in user. */
    private static Backend.Response details(Store store, Backend.Request req) {
        JsonObject product = store.first("storeProducts", "_id", req.get("id"));
        if (product == null) return Backend.status(404, Backend.error("Product not found"));
        JsonObject data = product.deepCopy();
        data.add("id", product.get("_id"));
        if (!data.has("sections")) data.add("sections", new JsonArray());
        boolean bought = purchaseOf(store, req) != null;
        data.addProperty("is_purchased", bought);
        if (bought) unlock(data.getAsJsonArray("sections"));
        JsonObject out = new JsonObject();
        out.add("data", data);
        out.addProperty("updateLogExists", false);
        return Backend.ok(out);
    }

    /** The buyer's copy of the contents (sub-section contents included): none locked. */
    private static void unlock(JsonArray nodes) {
        for (JsonElement node : nodes) {
            JsonObject o = node.getAsJsonObject();
            if (o.has("contents")) unlock(o.getAsJsonArray("contents"));
            if (o.has("isLocked")) o.addProperty("isLocked", false);
        }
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
                && "marketplace".equals(Store.str(c, "store")) && !"Complete".equals(Store.str(c, "status")));
        JsonObject cart = open.isEmpty() ? null : open.get(0);
        if (cart == null) {
            cart = new JsonObject();
            cart.addProperty("userId", userId);
            cart.add("orgId", user.getAsJsonArray("organisations").get(0));
            cart.addProperty("store", "marketplace");
            cart.add("items", new JsonArray());
            cart.addProperty("coupon_code", "");
            cart = store.insert("carts", cart);
        }
        synchronized (cart) {
            return route.handle(cart);
        }
    }

    /** A cart's product: the old institute store's for its carts, this store's for the others. */
    static JsonObject product(Store store, JsonObject cart, String id) {
        return store.first("institute".equals(Store.str(cart, "store")) ? "oldStoreProducts" : "storeProducts", "_id", id);
    }

    /** What a product costs in the cart (the old store's products have only a price). */
    private static double cost(JsonObject product) {
        return product.has("payable_cost") ? product.get("payable_cost").getAsDouble() : product.get("price").getAsDouble();
    }

    /** What the cart's order asks for, in rupees. */
    static double payable(Store store, JsonObject cart) {
        return cartResponse(store, cart).getAsJsonObject("data").get("payable").getAsDouble();
    }

    /** The cart's order is placed: it waits for its payment. */
    static void checkedOut(JsonObject cart) {
        cart.addProperty("status", "Processing");
        cart.addProperty("checkedOutAt", System.currentTimeMillis());
    }

    /** A cart changed after its checkout: its order is void (a payment for it buys nothing). */
    static void voidOrder(JsonObject cart) {
        if (cart.has("orderId")) {
            cart.remove("orderId");
            cart.addProperty("status", "Failed");
        }
    }

    /** Whether "payments" holds a captured payment for the order of exactly [payable] rupees (the gateway counts paise). */
    static boolean captured(Store store, String orderId, double payable) {
        return !store.where("payments", p -> orderId.equals(Store.str(p, "orderId")) && "captured".equals(Store.str(p, "status"))
                && p.has("amount") && Math.round(p.get("amount").getAsDouble()) == Math.round(payable * 100)).isEmpty();
    }

    /** Each line of the cart becomes a purchase at its share of what was paid, and the cart is closed. */
    static void complete(Store store, JsonObject cart) {
        double full = 0;
        for (JsonElement id : cart.getAsJsonArray("items")) {
            JsonObject product = product(store, cart, id.getAsString());
            if (product != null) full += cost(product);
        }
        double paid = payable(store, cart);
        JsonObject user = store.first("users", "_id", Store.str(cart, "userId"));
        for (JsonElement id : cart.getAsJsonArray("items")) {
            JsonObject product = product(store, cart, id.getAsString());
            if (product == null) continue;
            JsonObject purchase = new JsonObject();
            purchase.add("orgId", product.get("orgId"));
            purchase.add("userId", cart.get("userId"));
            purchase.add("userName", user == null ? null : user.get("name"));
            purchase.add("productId", id);
            purchase.add("title", product.get("title"));
            purchase.addProperty("amount", full == 0 ? 0.0 : Math.round(cost(product) * paid / full * 100) / 100.0);
            purchase.addProperty("date", Admin2Routes.iso(System.currentTimeMillis()));
            purchase.add("orderId", cart.get("orderId"));
            store.insert("purchases", purchase);
        }
        cart.addProperty("status", "Complete");
    }

    private static JsonObject cartResponse(Store store, JsonObject cart) {
        JsonArray items = new JsonArray();
        double payable = 0;
        for (JsonElement id : cart.getAsJsonArray("items")) {
            JsonObject product = product(store, cart, id.getAsString());
            if (product == null) continue;
            items.add(product);
            payable += cost(product);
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
