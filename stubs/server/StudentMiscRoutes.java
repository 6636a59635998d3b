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
import com.google.gson.JsonElement;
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

        // ---- Legacy quiz engines (quiz of the day): the quiz's questions without their answers; each answer, the bulk
        // of pending answers and the finish go to the same attempt, responses and scoring as the legacy engine
        // (PracticeRoutes), so the analyses, the archive and the dashboard read them
        b.on("POST", "/api/v1/quiz/questions", req -> {
            if (StudentRoutes.user(store, req) == null) return unauthorised();
            JsonObject quiz = store.first("legacyQuizzes", "_id", Store.str(req.json(), "quizId"));
            if (quiz == null) return Backend.status(404, Backend.error("Quiz not found"));
            JsonArray questions = new JsonArray();
            for (JsonElement q : quiz.getAsJsonArray("questions")) questions.add(asked(q.getAsJsonObject()));
            JsonObject info = new JsonObject();
            info.addProperty("isSuffle", quiz.has("isSuffle") && quiz.get("isSuffle").getAsBoolean());
            JsonObject out = new JsonObject();
            out.add("data", questions);
            out.add("quiz", info);
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/quiz/attempt/answer", req -> {
            JsonObject me = StudentRoutes.user(store, req);
            if (me == null) return unauthorised();
            Backend.Response refused = PracticeRoutes.respond(store, me, req.json());
            return refused != null ? refused : Backend.ok(message("Answer stored"));
        });
        b.on("POST", "/api/v1/quiz/attempt/answers", req -> {
            JsonObject me = StudentRoutes.user(store, req);
            if (me == null) return unauthorised();
            JsonObject body = req.json();
            JsonArray answers = body.has("storeResponse") ? body.getAsJsonArray("storeResponse") : new JsonArray();
            for (int i = 0; i < answers.size(); i++) {
                JsonObject answer = answers.get(i).getAsJsonObject().deepCopy();
                answer.add("attemptId", body.get("attemptId"));
                Backend.Response refused = PracticeRoutes.respond(store, me, answer);
                if (refused != null) return refused;
            }
            return Backend.ok(message(answers.size() + " answers stored"));
        });
        b.on("POST", "/api/v1/quiz/attempt/finish", req -> {
            JsonObject me = StudentRoutes.user(store, req);
            if (me == null) return unauthorised();
            JsonObject body = req.json();
            JsonObject attempt = PracticeRoutes.ownAttempt(store, me, Store.str(body, "attemptId"));
            if (attempt == null) return Backend.status(404, Backend.error("No such attempt"));
            if ("finished".equals(Store.str(attempt, "status"))) return Backend.ok(message("Quiz finished"));
            if (Store.str(body, "questionId") != null) PracticeRoutes.respond(store, me, body);
            PracticeRoutes.score(store, attempt);
            return Backend.ok(message("Quiz finished"));
        });
        // The student's last attempt of the quiz: open (status) with its time spent in minutes; it is resumed from
        // where it was left while that time is under the quiz's duration, else only the admin can resume it
        b.on("POST", "/api/v1/quiz/status", req -> {
            JsonObject me = StudentRoutes.user(store, req);
            if (me == null) return unauthorised();
            String quizId = Store.str(req.json(), "quizId");
            List<JsonObject> mine = store.where("legacyAttempts", a -> Store.str(me, "_id").equals(Store.str(a, "userId"))
                    && String.valueOf(quizId).equals(Store.str(a, "quizId")));
            JsonObject last = mine.isEmpty() ? null : mine.get(mine.size() - 1);
            JsonObject out = new JsonObject();
            out.addProperty("status", last != null && !"finished".equals(Store.str(last, "status")));
            out.addProperty("userId", Store.str(me, "_id"));
            if (!out.get("status").getAsBoolean()) return Backend.ok(out);
            int seconds = 0;
            for (JsonObject r : store.where("legacyResponses", "attemptId", Store.str(last, "_id"))) seconds += r.get("time").getAsInt();
            JsonObject quiz = store.first("legacyQuizzes", "_id", quizId);
            out.add("attemptId", last.get("_id"));
            out.addProperty("timeSpent", String.valueOf(seconds / 60));
            out.addProperty("isResume", !quiz.has("duration") || seconds / 60 < quiz.get("duration").getAsInt());
            return Backend.ok(out);
        });
        // The stored answers of the attempt, each with its question's subject
        b.on("POST", "/api/v1/quiz/attempt/resume", req -> {
            JsonObject me = StudentRoutes.user(store, req);
            if (me == null) return unauthorised();
            JsonObject attempt = PracticeRoutes.ownAttempt(store, me, Store.str(req.json(), "attemptId"));
            if (attempt == null) return Backend.status(404, Backend.error("No such attempt"));
            JsonObject quiz = store.first("legacyQuizzes", "_id", Store.str(attempt, "quizId"));
            JsonArray responses = new JsonArray();
            for (JsonObject r : store.where("legacyResponses", "attemptId", Store.str(attempt, "_id"))) {
                JsonObject answer = new JsonObject();
                answer.add("questionId", r.get("questionId"));
                if (r.getAsJsonArray("options").size() > 0) answer.add("options", r.get("options"));
                else if (Store.str(r, "answer") != null && !Store.str(r, "answer").isEmpty()) answer.add("answer", r.get("answer"));
                else continue;
                JsonObject subject = new JsonObject();
                subject.addProperty("_id", subjectOf(quiz, Store.str(r, "questionId")));
                answer.add("subjectId", subject);
                responses.add(answer);
            }
            JsonObject out = new JsonObject();
            out.add("responses", responses);
            JsonArray list = new JsonArray();
            list.add(out);
            return Backend.ok(list);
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

    /** A legacy question as the quiz screen reads it: its subject (by name) and options, no right answers. */
    private static JsonObject asked(JsonObject q) {
        JsonObject o = new JsonObject();
        o.add("id", q.get("id"));
        o.add("questionType", q.get("questionType"));
        JsonObject subject = new JsonObject();
        subject.add("_id", q.get("subject"));
        subject.add("name", q.get("subject"));
        o.add("subject", subject);
        JsonObject subjectId = new JsonObject();
        subjectId.add("subjectName", q.get("subject"));
        o.add("subjectId", subjectId);
        o.add("body", q.get("body"));
        o.addProperty("isLatex", false);
        o.addProperty("isPassage", q.has("questions"));
        JsonArray options = new JsonArray();
        for (JsonElement e : q.getAsJsonArray("options")) {
            JsonObject option = new JsonObject();
            option.add("id", e.getAsJsonObject().get("id"));
            option.add("value", e.getAsJsonObject().get("value"));
            options.add(option);
        }
        o.add("options", options);
        if (q.has("questions")) {
            JsonArray children = new JsonArray();
            for (JsonElement c : q.getAsJsonArray("questions")) children.add(asked(c.getAsJsonObject()));
            o.add("questions", children);
        }
        return o;
    }

    private static String subjectOf(JsonObject quiz, String questionId) {
        for (JsonElement e : quiz.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            if (questionId.equals(Store.str(q, "id"))) return Store.str(q, "subject");
            if (q.has("questions")) for (JsonElement c : q.getAsJsonArray("questions"))
                if (questionId.equals(Store.str(c.getAsJsonObject(), "id"))) return Store.str(c.getAsJsonObject(), "subject");
        }
        return null;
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
