/*
 * Stand-in backend routes (part of the stand-in for the institute's REST server, see Backend) for the student's daily
 * dose (question, concept and quiz of the day, the seven-day activity streak), the legacy quiz engines (questions,
 * answers per attempt, finishing with a score) and the old institute store (products, cart, checkout). Daily items are
 * seeded per course (seed-studentmisc.json): an item dated the asked day wins, else the course's items take turns by
 * day. Activities and answers are kept in the Store per signed-in user; the store's carts are "carts" of "store":
 * "institute" in the shape MarketplaceRoutes keeps (its order on the cart, paid only by a captured payment of the
 * order's amount, the lines then "purchases").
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

        // ---- Legacy quiz engines: a quiz's questions, each answer kept per attempt (the last one counts), finishing
        // stores the last answer and scores the attempt against the seeded keys
        b.on("POST", "/api/v1/quiz/questions", req -> {
            if (StudentRoutes.user(store, req) == null) return unauthorised();
            JsonObject quiz = store.first("legacyQuizzes", "_id", Store.str(req.json(), "quizId"));
            if (quiz == null) return Backend.status(404, Backend.error("Quiz not found"));
            JsonObject info = new JsonObject();
            info.add("isSuffle", quiz.get("isSuffle"));
            JsonObject out = new JsonObject();
            out.add("data", quiz.get("questions"));
            out.add("quiz", info);
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/quiz/attempt/answer", req -> {
            JsonObject me = StudentRoutes.user(store, req);
            if (me == null) return unauthorised();
            JsonObject body = req.json();
            if (Store.str(body, "attemptId") == null || Store.str(body, "questionId") == null)
                return Backend.status(400, Backend.error("attemptId and questionId are required"));
            keepAnswer(store, me, body);
            return Backend.ok(message("Answer stored"));
        });
        b.on("POST", "/api/v1/quiz/attempt/answers", req -> {
            JsonObject me = StudentRoutes.user(store, req);
            if (me == null) return unauthorised();
            JsonObject body = req.json();
            JsonArray answers = body.has("storeResponse") ? body.getAsJsonArray("storeResponse") : new JsonArray();
            for (int i = 0; i < answers.size(); i++) {
                JsonObject answer = answers.get(i).getAsJsonObject().deepCopy();
                answer.add("attemptId", body.get("attemptId"));
                answer.add("quizId", body.get("quizId"));
                keepAnswer(store, me, answer);
            }
            return Backend.ok(message(answers.size() + " answers stored"));
        });
        b.on("POST", "/api/v1/quiz/attempt/finish", req -> {
            JsonObject me = StudentRoutes.user(store, req);
            if (me == null) return unauthorised();
            JsonObject body = req.json();
            String attempt = Store.str(body, "attemptId");
            if (attempt == null) return Backend.status(400, Backend.error("attemptId is required"));
            if (Store.str(body, "questionId") != null) keepAnswer(store, me, body);
            int correct = 0;
            List<JsonObject> answers = store.where("legacyQuizAnswers", "attemptId", attempt);
            for (JsonObject answer : answers) {
                JsonObject key = store.first("legacyQuizKeys", "_id", Store.str(answer, "questionId"));
                if (key == null) continue;
                if (key.has("answer") ? Store.str(key, "answer").equals(Store.str(answer, "answer"))
                        : sameIds(key.getAsJsonArray("options"), answer.get("options"))) correct++;
            }
            JsonObject result = new JsonObject();
            result.addProperty("attemptId", attempt);
            result.addProperty("quizId", Store.str(body, "quizId"));
            result.addProperty("user", Store.str(me, "_id"));
            result.addProperty("answered", answers.size());
            result.addProperty("correct", correct);
            store.insert("legacyQuizResults", result);
            return Backend.ok(result);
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
            if (cart != null && cart.getAsJsonArray("items").size() > 0) out.add(cartView(store, cart));
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/store/cart/add", req -> {
            JsonObject me = StudentRoutes.user(store, req);
            if (me == null) return unauthorised();
            JsonObject body = req.json();
            JsonArray ids = body.has("products") && body.get("products").isJsonArray() ? body.getAsJsonArray("products") : new JsonArray();
            if (ids.size() == 0) return Backend.status(400, Backend.error("No product to add"));
            JsonObject cart = cart(store, me, org(req, me), true);
            JsonArray products = cart.getAsJsonArray("items");
            for (int i = 0; i < ids.size(); i++) {
                String id = ids.get(i).getAsString();
                if (store.first("oldStoreProducts", "_id", id) == null) return Backend.status(404, Backend.error("Product not found"));
                if (!products.contains(new JsonPrimitive(id))) products.add(id);
            }
            MarketplaceRoutes.voidOrder(cart);
            return Backend.ok(message("Added to cart"));
        });
        b.on("POST", "/api/v1/store/cart/remove", req -> {
            JsonObject me = StudentRoutes.user(store, req);
            if (me == null) return unauthorised();
            JsonObject cart = cart(store, me, org(req, me), false);
            String id = Store.str(req.json(), "productId");
            if (cart == null || id == null || !cart.getAsJsonArray("items").remove(new JsonPrimitive(id)))
                return Backend.status(404, Backend.error("Product is not in the cart"));
            MarketplaceRoutes.voidOrder(cart);
            return Backend.ok(message("Removed from cart"));
        });
        b.on("POST", "/api/v1/store/checkout", req -> {
            JsonObject me = StudentRoutes.user(store, req);
            if (me == null) return unauthorised();
            JsonObject cart = cart(store, me, org(req, me), false);
            if (cart == null || !Store.str(cart, "_id").equals(Store.str(req.json(), "cartId")) || cart.getAsJsonArray("items").size() == 0)
                return Backend.status(400, Backend.error("The cart is empty"));
            cart.addProperty("orderId", "order_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14));
            MarketplaceRoutes.checkedOut(cart);
            JsonObject out = new JsonObject();
            out.addProperty("message", "Order created");
            out.addProperty("amount", String.valueOf(MarketplaceRoutes.payable(store, cart)));
            out.add("razorpayOrderId", cart.get("orderId"));
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/store/checkout/callback", req -> {
            JsonObject me = StudentRoutes.user(store, req);
            if (me == null) return unauthorised();
            JsonObject body = req.json();
            String orderId = Store.str(body, "razorpay_order_id");
            JsonObject cart = store.first("carts", "orderId", orderId);
            if (cart == null || !Store.str(me, "_id").equals(Store.str(cart, "userId")) || "Complete".equals(Store.str(cart, "status")))
                return Backend.status(400, Backend.error("Payment not completed"));
            synchronized (cart) {
                if (!MarketplaceRoutes.captured(store, orderId, MarketplaceRoutes.payable(store, cart)))
                    return Backend.status(402, Backend.error("Payment not received"));
                MarketplaceRoutes.complete(store, cart);
            }
            return Backend.ok(message("Payment recorded"));
        });
    }

    /** Keeps the newest answer of an attempt's question. */
    private static void keepAnswer(Store store, JsonObject me, JsonObject body) {
        String attempt = Store.str(body, "attemptId");
        String question = Store.str(body, "questionId");
        for (JsonObject old : store.where("legacyQuizAnswers", o -> attempt.equals(Store.str(o, "attemptId")) && question.equals(Store.str(o, "questionId"))))
            store.remove("legacyQuizAnswers", Store.str(old, "_id"));
        JsonObject answer = new JsonObject();
        answer.addProperty("attemptId", attempt);
        answer.addProperty("quizId", Store.str(body, "quizId"));
        answer.addProperty("questionId", question);
        answer.addProperty("questionType", Store.str(body, "questionType"));
        answer.addProperty("answer", Store.str(body, "answer"));
        answer.add("options", body.has("options") && body.get("options").isJsonArray() ? body.get("options") : new JsonArray());
        answer.add("responseTime", body.get("responseTime"));
        answer.addProperty("user", Store.str(me, "_id"));
        store.insert("legacyQuizAnswers", answer);
    }

    private static boolean sameIds(JsonArray key, com.google.gson.JsonElement given) {
        if (given == null || !given.isJsonArray() || given.getAsJsonArray().size() != key.size()) return false;
        for (int i = 0; i < key.size(); i++) if (!given.getAsJsonArray().contains(key.get(i))) return false;
        return true;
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
        List<JsonObject> carts = store.where("carts", o -> user.equals(Store.str(o, "userId")) && org.equals(Store.str(o, "orgId"))
                && "institute".equals(Store.str(o, "store")) && !"Complete".equals(Store.str(o, "status")));
        if (!carts.isEmpty() || !create) return carts.isEmpty() ? null : carts.get(0);
        JsonObject cart = new JsonObject();
        cart.addProperty("userId", user);
        cart.addProperty("orgId", org);
        cart.addProperty("store", "institute");
        cart.add("items", new JsonArray());
        return store.insert("carts", cart);
    }

    private static JsonObject cartView(Store store, JsonObject cart) {
        JsonArray products = new JsonArray();
        for (int i = 0; i < cart.getAsJsonArray("items").size(); i++) {
            JsonObject p = store.first("oldStoreProducts", "_id", cart.getAsJsonArray("items").get(i).getAsString());
            if (p != null) products.add(p);
        }
        JsonObject out = new JsonObject();
        out.add("_id", cart.get("_id"));
        out.add("products", products);
        return out;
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
