/*
 * Stand-in backend routes (part of the stand-in for the institute's REST server, see Backend) for the student's daily
 * dose (question, concept and quiz of the day, the seven-day activity streak), the legacy quiz engines (questions,
 * answers per attempt, finishing with a score) and the old institute store (products, cart, checkout). Daily items are
 * seeded per course (seed-studentmisc.json): an item dated the asked day wins, else the course's items take turns by
 * day. Activities, answers, carts and orders are kept in the Store per signed-in user.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.UUID;

public final class StudentMiscRoutes {
    private static final DateTimeFormatter DAY_ID = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    private StudentMiscRoutes() {
    }

    public static void register(Backend b) {
        Store store = b.store;
        store.load("/server/seed-studentmisc.json");

        // ---- Daily dose
        b.on("POST", "/api/v1/daily/question", req -> daily(store, req, "dailyQuestions"));
        b.on("POST", "/api/v1/daily/concept", req -> daily(store, req, "dailyConcepts"));
        b.on("POST", "/api/v1/daily/quiz", req -> daily(store, req, "dailyQuizzes"));
        b.on("POST", "/api/v1/daily/activity", req -> {
            JsonObject me = StudentRoutes.user(store, req);
            if (me == null) return unauthorised();
            JsonObject body = req.json();
            int type = body.has("dailyDoseType") ? body.get("dailyDoseType").getAsInt() : 0;
            if (type < 1 || type > 3) return Backend.status(400, Backend.error("dailyDoseType must be 1, 2 or 3"));
            String day = Store.str(body, "date");
            LocalDate date = day == null || day.length() < 10 ? LocalDate.now() : LocalDate.parse(day.substring(0, 10));
            String user = Store.str(me, "_id");
            String dayId = date.format(DAY_ID);
            boolean done = !store.where("dailyActivity", o -> user.equals(Store.str(o, "user"))
                    && dayId.equals(Store.str(o, "day")) && type == o.get("dailyDoseType").getAsInt()).isEmpty();
            if (!done) {
                JsonObject activity = new JsonObject();
                activity.addProperty("user", user);
                activity.addProperty("course", Store.str(body, "courseId"));
                activity.addProperty("day", dayId);
                activity.addProperty("dailyDoseType", type);
                store.insert("dailyActivity", activity);
            }
            return Backend.ok(new JsonObject());
        });
        b.on("GET", "/api/v1/daily/activity", req -> {
            JsonObject me = StudentRoutes.user(store, req);
            if (me == null) return unauthorised();
            String user = Store.str(me, "_id");
            JsonArray out = new JsonArray();
            for (int back = 0; back < 7; back++) {
                String dayId = LocalDate.now().minusDays(back).format(DAY_ID);
                JsonArray done = new JsonArray();
                for (JsonObject o : store.where("dailyActivity", o -> user.equals(Store.str(o, "user")) && dayId.equals(Store.str(o, "day")))) {
                    JsonObject item = new JsonObject();
                    item.add("dailyDoseType", o.get("dailyDoseType"));
                    done.add(item);
                }
                JsonObject day = new JsonObject();
                day.addProperty("_id", dayId);
                day.add("response", done);
                out.add(day);
            }
            return Backend.ok(out);
        });

        // ---- Old institute store: products by kind, the user's cart, checkout
        b.on("POST", "/api/v1/store/recommended", req -> {
            JsonObject me = StudentRoutes.user(store, req);
            if (me == null) return unauthorised();
            String org = org(req, me);
            JsonObject product = new JsonObject();
            product.add("public", Store.array(store.where("oldStoreProducts", o -> org.equals(Store.str(o, "orgId")) && "public".equals(Store.str(o, "kind")))));
            product.add("private", Store.array(store.where("oldStoreProducts", o -> org.equals(Store.str(o, "orgId")) && "private".equals(Store.str(o, "kind")))));
            JsonObject out = new JsonObject();
            out.add("product", product);
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/store/cart", req -> {
            JsonObject me = StudentRoutes.user(store, req);
            if (me == null) return unauthorised();
            JsonObject cart = cart(store, me, org(req, me), false);
            JsonArray out = new JsonArray();
            if (cart != null && cart.getAsJsonArray("products").size() > 0) out.add(cartView(store, cart));
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/store/cart/add", req -> {
            JsonObject me = StudentRoutes.user(store, req);
            if (me == null) return unauthorised();
            JsonObject body = req.json();
            JsonArray ids = body.has("products") && body.get("products").isJsonArray() ? body.getAsJsonArray("products") : new JsonArray();
            if (ids.size() == 0) return Backend.status(400, Backend.error("No product to add"));
            JsonObject cart = cart(store, me, org(req, me), true);
            JsonArray products = cart.getAsJsonArray("products");
            for (int i = 0; i < ids.size(); i++) {
                String id = ids.get(i).getAsString();
                if (store.first("oldStoreProducts", "_id", id) == null) return Backend.status(404, Backend.error("Product not found"));
                if (!products.contains(new JsonPrimitive(id))) products.add(id);
            }
            return Backend.ok(message("Added to cart"));
        });
        b.on("POST", "/api/v1/store/cart/remove", req -> {
            JsonObject me = StudentRoutes.user(store, req);
            if (me == null) return unauthorised();
            JsonObject cart = cart(store, me, org(req, me), false);
            String id = Store.str(req.json(), "productId");
            if (cart == null || id == null || !cart.getAsJsonArray("products").remove(new JsonPrimitive(id)))
                return Backend.status(404, Backend.error("Product is not in the cart"));
            return Backend.ok(message("Removed from cart"));
        });
        b.on("POST", "/api/v1/store/checkout", req -> {
            JsonObject me = StudentRoutes.user(store, req);
            if (me == null) return unauthorised();
            JsonObject cart = store.first("oldCarts", "_id", Store.str(req.json(), "cartId"));
            if (cart == null || !Store.str(me, "_id").equals(Store.str(cart, "user")) || cart.getAsJsonArray("products").size() == 0)
                return Backend.status(400, Backend.error("The cart is empty"));
            JsonObject order = new JsonObject();
            order.addProperty("razorpayOrderId", "order_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14));
            order.addProperty("cartId", Store.str(cart, "_id"));
            order.addProperty("user", Store.str(me, "_id"));
            order.addProperty("amount", String.valueOf(total(store, cart)));
            order.addProperty("status", "created");
            store.insert("oldStoreOrders", order);
            JsonObject out = new JsonObject();
            out.addProperty("message", "Order created");
            out.add("amount", order.get("amount"));
            out.add("razorpayOrderId", order.get("razorpayOrderId"));
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/store/checkout/callback", req -> {
            JsonObject me = StudentRoutes.user(store, req);
            if (me == null) return unauthorised();
            JsonObject body = req.json();
            JsonObject order = store.first("oldStoreOrders", "razorpayOrderId", Store.str(body, "razorpay_order_id"));
            String payment = Store.str(body, "razorpay_payment_id");
            if (order == null || payment == null || payment.isEmpty())
                return Backend.status(400, Backend.error("Payment not completed"));
            JsonObject paid = new JsonObject();
            paid.addProperty("status", "paid");
            paid.addProperty("paymentId", payment);
            store.update("oldStoreOrders", Store.str(order, "_id"), paid);
            JsonObject empty = new JsonObject();
            empty.add("products", new JsonArray());
            store.update("oldCarts", Store.str(order, "cartId"), empty);
            return Backend.ok(message("Payment recorded"));
        });
    }

    /** The seeded item of a course for the asked day (yyyy-MM-dd): one dated that day, else the course's items in turn. */
    private static Backend.Response daily(Store store, Backend.Request req, String collection) {
        JsonObject me = StudentRoutes.user(store, req);
        if (me == null) return unauthorised();
        JsonObject body = req.json();
        String course = Store.str(body, "courseId");
        String day = Store.str(body, "date");
        List<JsonObject> items = store.where(collection, "course", course);
        if (items.isEmpty()) return Backend.status(404, Backend.error("Nothing for this course today"));
        for (JsonObject item : items) if (day != null && day.equals(Store.str(item, "date"))) return Backend.ok(item);
        LocalDate date = day == null || day.length() < 10 ? LocalDate.now() : LocalDate.parse(day.substring(0, 10));
        return Backend.ok(items.get((int) (date.toEpochDay() % items.size())));
    }

    private static JsonObject cart(Store store, JsonObject me, String org, boolean create) {
        String user = Store.str(me, "_id");
        List<JsonObject> carts = store.where("oldCarts", o -> user.equals(Store.str(o, "user")) && org.equals(Store.str(o, "orgId")));
        if (!carts.isEmpty() || !create) return carts.isEmpty() ? null : carts.get(0);
        JsonObject cart = new JsonObject();
        cart.addProperty("user", user);
        cart.addProperty("orgId", org);
        cart.add("products", new JsonArray());
        return store.insert("oldCarts", cart);
    }

    private static JsonObject cartView(Store store, JsonObject cart) {
        JsonArray products = new JsonArray();
        for (int i = 0; i < cart.getAsJsonArray("products").size(); i++) {
            JsonObject p = store.first("oldStoreProducts", "_id", cart.getAsJsonArray("products").get(i).getAsString());
            if (p != null) products.add(p);
        }
        JsonObject out = new JsonObject();
        out.add("_id", cart.get("_id"));
        out.add("products", products);
        return out;
    }

    private static double total(Store store, JsonObject cart) {
        double sum = 0;
        for (int i = 0; i < cart.getAsJsonArray("products").size(); i++) {
            JsonObject p = store.first("oldStoreProducts", "_id", cart.getAsJsonArray("products").get(i).getAsString());
            if (p != null) sum += p.get("price").getAsDouble();
        }
        return sum;
    }

    private static String org(Backend.Request req, JsonObject me) {
        String org = Store.str(req.json(), "orgId");
        if (org != null && !org.isEmpty()) return org;
        return me.getAsJsonArray("organisations").get(0).getAsString();
    }

    private static JsonObject message(String text) {
        JsonObject out = new JsonObject();
        out.addProperty("message", text);
        return out;
    }

    private static Backend.Response unauthorised() {
        return Backend.status(403, Backend.error("Session expired"));
    }
}
