/*
 * Stand-in backend routes for the student's home screens (part of the stand-in for the institute's REST server, see
 * Backend): the content folders of the student's batches, a folder's subfolders and files (and a file's PDF), the live
 * classes of the student's batches and purchased courses, meeting tokens, what's new, the profile update of the state
 * picker, the e-mail verification mail and the change of e-mail or phone, the subscription check, packages, payment order and
 * payment callback of the tabbed home, and the payment order of a payment to the institute from the login screen.
 * Each route works on the Store for the signed-in user. Seed data: seed-home.json.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Registers the student-home handlers on the Backend, after loading seed-home.json into the shared
 * Store, so these routes read and change the same collections as the other route classes. Most
 * handlers first resolve the signed-in user through StudentRoutes.user and answer 403 through
 * denied() when there is none. Batch membership is derived from the "batches" whose students array
 * holds the user's _id, and has() matches array items given either as plain ids or as objects with
 * an _id. A subscription takes three calls in order: init stores a "created" order, callback (once
 * MarketplaceRoutes.captured finds the payment) marks it paid and stores a subscription ending the
 * package's leading validity digits in days from now, and validity then compares that ISO time
 * with now as strings. Subfolders are contentFiles entries that carry a parentFolderId, and pdf()
 * builds a small PDF with a byte-offset cross-reference table.
 */
public final class StudentHomeRoutes {
    private StudentHomeRoutes() {
    }

    public static void register(Backend b) {
        Store s = b.store;
        s.load("/server/seed-home.json");

        // The tabbed home's subscription check: 200 while the student holds a paid subscription of the institute that
        // is still valid, else 426 (the app shows its subscription wall). Nothing is paid unless a payment is stored.
        b.on("POST", "/api/v1/user/payment/validity", req -> {
            JsonObject me = StudentRoutes.user(s, req);
            if (me == null) return denied();
            String org = String.valueOf(Store.str(req.json(), "orgId"));
            String now = StudentRoutes.now();
            boolean paid = !s.where("subscriptions", o -> Store.str(me, "_id").equals(Store.str(o, "user"))
                    && org.equals(Store.str(o, "organisation")) && now.compareTo(String.valueOf(Store.str(o, "validUntil"))) < 0).isEmpty();
            JsonObject out = new JsonObject();
            out.addProperty("message", paid ? "Subscription valid" : "Subscription required");
            return paid ? Backend.ok(out) : Backend.status(426, out);
        });
        // The institute's subscription packages, and a payment order for the one picked; the callback makes the
        // subscription once "payments" holds a captured payment of the order's amount (MarketplaceRoutes.captured).
        b.on("POST", "/api/v1/payment/packages", req -> {
            if (StudentRoutes.user(s, req) == null) return denied();
            String org = String.valueOf(Store.str(req.json(), "orgId"));
            JsonArray out = new JsonArray();
            for (JsonObject p : s.where("subscriptionPackages", "organisation", org)) {
                JsonObject o = new JsonObject();
                for (String field : new String[]{"_id", "title", "amount", "validity"}) o.add(field, p.get(field));
                out.add(o);
            }
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/payment/init", req -> {
            JsonObject me = StudentRoutes.user(s, req);
            if (me == null) return denied();
            JsonObject pkg = s.first("subscriptionPackages", "_id", Store.str(req.json(), "subscriptionModelId"));
            if (pkg == null) return Backend.status(404, Backend.error("No such package"));
            JsonObject order = new JsonObject();
            order.addProperty("user", Store.str(me, "_id"));
            order.addProperty("package", Store.str(pkg, "_id"));
            order.add("organisation", pkg.get("organisation"));
            order.add("amount", pkg.get("amount"));
            order.addProperty("razorpayOrderId", "order_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14));
            order.addProperty("status", "created");
            s.insert("subscriptionOrders", order);
            JsonObject out = new JsonObject();
            out.add("amount", pkg.get("amount"));
            out.add("razorpayOrderId", order.get("razorpayOrderId"));
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/payment/callback", req -> {
            JsonObject me = StudentRoutes.user(s, req);
            if (me == null) return denied();
            String orderId = String.valueOf(Store.str(req.json(), "razorpay_order_id"));
            JsonObject order = s.first("subscriptionOrders", "razorpayOrderId", orderId);
            if (order == null || !Store.str(me, "_id").equals(Store.str(order, "user")) || !"created".equals(Store.str(order, "status")))
                return Backend.status(404, Backend.error("No such order"));
            if (!MarketplaceRoutes.captured(s, orderId, order.get("amount").getAsDouble()))
                return Backend.status(402, Backend.error("Payment not received"));
            order.addProperty("status", "paid");
            JsonObject pkg = s.first("subscriptionPackages", "_id", Store.str(order, "package"));
            int days = Integer.parseInt(Store.str(pkg, "validity").replaceAll("\\D.*", ""));
            JsonObject subscription = new JsonObject();
            subscription.add("user", order.get("user"));
            subscription.add("organisation", order.get("organisation"));
            subscription.addProperty("validUntil", Admin2Routes.iso(System.currentTimeMillis() + days * 86_400_000L));
            s.insert("subscriptions", subscription);
            JsonObject out = new JsonObject();
            out.addProperty("message", "Payment successful");
            return Backend.ok(out);
        });
        // A payment of any amount to the institute from the login screen's "pay" (the payer signed in just before).
        b.on("POST", "/api/v1/payment/public/init", req -> {
            JsonObject me = StudentRoutes.user(s, req);
            if (me == null) return denied();
            JsonObject body = req.json();
            int amount = body.has("paymentAmount") ? body.get("paymentAmount").getAsInt() : 0;
            if (amount <= 0) return Backend.status(400, Backend.error("Amount must be more than 0"));
            JsonObject order = new JsonObject();
            order.addProperty("user", Store.str(me, "_id"));
            order.addProperty("organisation", Store.str(body, "orgId"));
            order.addProperty("amount", amount);
            order.addProperty("notes", Store.str(body, "amountNotes"));
            order.addProperty("razorpayOrderId", "order_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14));
            order.addProperty("status", "created");
            s.insert("publicPayments", order);
            JsonObject out = new JsonObject();
            out.add("razorpayOrderId", order.get("razorpayOrderId"));
            out.addProperty("amount", String.valueOf(amount));
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/content/student/folders", req -> {
            JsonObject me = StudentRoutes.user(s, req);
            if (me == null) return denied();
            String batch = Store.str(req.json(), "batchId");
            JsonArray out = new JsonArray();
            for (JsonObject f : s.where("contentFolders", f -> has(f, "batches", batch) && inBatch(s, me, batch))) {
                JsonObject o = new JsonObject();
                o.add("folderId", f.get("_id"));
                o.add("name", f.get("name"));
                o.addProperty("files", entries(s, Store.str(f, "_id"), false).size());
                o.addProperty("subFolder", entries(s, Store.str(f, "_id"), true).size());
                out.add(o);
            }
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/content/student/folder", req -> {
            if (StudentRoutes.user(s, req) == null) return denied();
            JsonObject body = req.json();
            String id = Store.str(body, "folderId");
            JsonObject folder = s.first("contentFolders", "_id", id);
            if (folder == null) folder = s.first("contentFiles", "_id", id);
            if (folder == null) return Backend.status(404, Backend.error("No such folder"));
            int sort = body.has("sort") ? body.get("sort").getAsInt() : 1;
            JsonObject o = new JsonObject();
            o.addProperty("folderId", id);
            o.add("name", folder.get("name"));
            o.add("subFolder", sorted(entries(s, id, true), sort));
            o.add("files", sorted(entries(s, id, false), sort));
            JsonArray out = new JsonArray();
            out.add(o);
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/content/student/subfolder", req -> {
            if (StudentRoutes.user(s, req) == null) return denied();
            JsonObject body = req.json();
            return Backend.ok(sorted(entries(s, Store.str(body, "folderId"), false), body.has("sort") ? body.get("sort").getAsInt() : 1));
        });

        b.on("POST", "/api/v1/live/student/coaching", req -> {
            JsonObject me = StudentRoutes.user(s, req);
            if (me == null) return denied();
            String batch = Store.str(req.json(), "batchId");
            JsonArray out = new JsonArray();
            for (JsonObject m : meetings(s, m -> has(m, "batches", batch) && inBatch(s, me, batch))) {
                JsonObject o = new JsonObject();
                o.add("_id", m.get("_id"));
                for (String f : new String[]{"topic", "description", "startsAt", "endsAt", "joinUrl", "password", "meetingNumber"}) o.add(f, m.get(f));
                o.addProperty("recurring", false);
                out.add(o);
            }
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/live/student/upcoming", req -> {
            JsonObject me = StudentRoutes.user(s, req);
            if (me == null) return denied();
            JsonArray data = new JsonArray();
            for (JsonObject m : meetings(s, m -> myBatches(s, me).stream().anyMatch(id -> has(m, "batches", id)))) {
                JsonObject o = new JsonObject();
                o.add("_id", m.get("_id"));
                o.add("title", m.get("topic"));
                o.add("start_time", m.get("startsAt"));
                o.add("url", m.get("joinUrl"));
                data.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("data", data);
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/live/student/courses", req -> {
            JsonObject me = StudentRoutes.user(s, req);
            if (me == null) return denied();
            List<String> mine = s.where("purchases", p -> Store.str(me, "_id").equals(Store.str(p, "userId")))
                    .stream().map(p -> Store.str(p, "productId")).collect(Collectors.toList());
            JsonObject out = new JsonObject();
            out.add("data", Store.array(s.where("courseLiveClasses", c -> mine.contains(Store.str(c, "cid")))));
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/live/student/tokens", req -> {
            if (StudentRoutes.user(s, req) == null) return denied();
            String id = Store.str(req.json(), "zoomMeetingId");
            if (s.first("zoomMeetings", "_id", id) == null) return Backend.status(404, Backend.error("No such live class"));
            JsonObject tokens = s.first("meetingTokens", "meetingId", id);
            if (tokens == null) {
                tokens = new JsonObject();
                tokens.addProperty("meetingId", id);
                tokens.addProperty("tokenKey", UUID.randomUUID().toString());
                tokens.addProperty("tokenSecret", UUID.randomUUID().toString());
                s.insert("meetingTokens", tokens);
            }
            JsonObject data = new JsonObject();
            data.add("tokenKey", tokens.get("tokenKey"));
            data.add("tokenSecret", tokens.get("tokenSecret"));
            JsonObject out = new JsonObject();
            out.add("data", data);
            return Backend.ok(out);
        });

        // ---- Dashboard cards: content folders and video classes of the student's batches, counts, carousel
        b.on("POST", "/api/v1/dashboard/contents", req -> {
            JsonObject me = StudentRoutes.user(s, req);
            if (me == null) return denied();
            JsonArray out = new JsonArray();
            for (JsonObject f : s.where("contentFolders", f -> myBatches(s, me).stream().anyMatch(id -> has(f, "batches", id)))) {
                JsonObject o = new JsonObject();
                o.add("folderId", f.get("_id"));
                o.add("name", f.get("name"));
                out.add(o);
            }
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/dashboard/videos", req -> {
            JsonObject me = StudentRoutes.user(s, req);
            if (me == null) return denied();
            JsonArray out = new JsonArray();
            for (JsonObject c : s.where("videoClasses", c -> myBatches(s, me).stream().anyMatch(id -> has(c, "batchIds", id)))) {
                JsonObject o = new JsonObject();
                o.add("id", c.get("_id"));
                o.add("name", c.get("name"));
                o.add("thumbnailUrl", c.get("thumbnailUrl"));
                o.addProperty("files", String.valueOf(s.where("videoSections", "classId", Store.str(c, "_id")).size()));
                out.add(o);
            }
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/dashboard/details", req -> {
            JsonObject me = StudentRoutes.user(s, req);
            if (me == null) return denied();
            JsonObject out = new JsonObject();
            out.addProperty("batches", myBatches(s, me).size());
            out.addProperty("liveClasses", meetings(s, m -> myBatches(s, me).stream().anyMatch(id -> has(m, "batches", id))).size());
            LearningRoutes.dashboard(s, me, out);
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/dashboard/carousel", req -> {
            JsonObject me = StudentRoutes.user(s, req);
            if (me == null) return denied();
            JsonObject body = req.json();
            // The slides of the org meant for the asking role and platform, of the type and placement asked (none: the
            // dashboard's own slides, not a poster's or an up-selling offer's).
            JsonObject out = new JsonObject();
            out.add("data", Store.array(s.where("appCarousels", c -> Stream.of("orgId", "role", "platform", "type", "placement")
                    .allMatch(f -> Objects.equals(Store.str(body, f), Store.str(c, f))))));
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/video/student/class", req -> {
            if (StudentRoutes.user(s, req) == null) return denied();
            JsonArray out = new JsonArray();
            for (JsonObject sec : s.where("videoSections", "classId", Store.str(req.json(), "classId"))) {
                JsonObject o = new JsonObject();
                o.add("_id", sec.get("_id"));
                o.add("name", sec.get("name"));
                o.add("lectures", Store.array(s.where("lectures", "sectionId", Store.str(sec, "_id"))));
                out.add(o);
            }
            return Backend.ok(out);
        });

        // ---- My scores: the quizzes the student attempted, and the attempts of one
        b.on("POST", "/api/v1/quiz/scores", req -> {
            JsonObject me = StudentRoutes.user(s, req);
            if (me == null) return denied();
            JsonArray out = new JsonArray();
            s.where("quizAttempts", "userId", Store.str(me, "_id")).stream().map(a -> Store.str(a, "quizId")).distinct().forEach(id -> {
                JsonObject quiz = s.first("adminQuizzes", "_id", id);
                JsonObject o = new JsonObject();
                o.addProperty("quizId", id);
                o.addProperty("name", quiz == null ? id : Store.str(quiz, "name"));
                out.add(o);
            });
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/quiz/scores/attempts", req -> {
            JsonObject me = StudentRoutes.user(s, req);
            if (me == null) return denied();
            String quizId = Store.str(req.json(), "quizId");
            JsonObject quiz = s.first("adminQuizzes", "_id", quizId);
            JsonArray out = new JsonArray();
            for (JsonObject a : s.where("quizAttempts", a -> Store.str(me, "_id").equals(Store.str(a, "userId")) && String.valueOf(quizId).equals(Store.str(a, "quizId")))) {
                JsonObject o = new JsonObject();
                o.addProperty("name", quiz == null ? quizId : Store.str(quiz, "name"));
                o.add("marks", a.get("totalMarks"));
                o.add("totalScores", a.has("maxMarks") ? a.get("maxMarks") : quiz != null && quiz.has("maxMarks") ? quiz.get("maxMarks") : null);
                out.add(o);
            }
            return Backend.ok(out);
        });

        b.on("POST", "/api/v1/whatsnew", req -> {
            if (StudentRoutes.user(s, req) == null) return denied();
            List<JsonObject> items = s.all("whatsNew");
            items.sort(Comparator.comparing((JsonObject o) -> o.get("version").getAsDouble()).reversed());
            return Backend.ok(Store.array(items));
        });
        b.on("GET", "/api/v1/user/{userId}/email/verified", req -> {
            if (StudentRoutes.user(s, req) == null) return denied();
            JsonObject user = s.first("users", "_id", req.get("userId"));
            if (user == null) return Backend.status(404, Backend.error("No such user"));
            JsonObject out = new JsonObject();
            out.addProperty("registeredViaEmail", user.has("registeredViaEmail") && user.get("registeredViaEmail").getAsBoolean());
            out.addProperty("emailVerified", user.has("emailVerified") && user.get("emailVerified").getAsBoolean());
            out.add("email", user.get("email"));
            return Backend.ok(out);
        });
        // E-mail verification mail again, and a change of e-mail (unverified until confirmed) or of phone (with the OTP
        // last sent to the new number).
        b.on("GET", "/api/v1/user/{userId}/email/resend", req -> {
            JsonObject me = StudentRoutes.user(s, req);
            if (me == null) return denied();
            if (!Store.str(me, "_id").equals(req.get("userId")) || Store.str(me, "email") == null)
                return Backend.status(400, Backend.error("No e-mail to verify"));
            JsonObject mail = new JsonObject();
            mail.addProperty("userId", Store.str(me, "_id"));
            mail.addProperty("email", Store.str(me, "email"));
            s.insert("verificationMails", mail);
            JsonObject out = new JsonObject();
            out.addProperty("message", "Verification mail sent to " + Store.str(me, "email"));
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/user/contact/update", req -> {
            JsonObject me = StudentRoutes.user(s, req);
            if (me == null) return denied();
            JsonObject body = req.json();
            String email = Store.str(body, "email");
            String phone = Store.str(body, "phone");
            String field = email != null ? "email" : "phone";
            String value = email != null ? email : phone;
            if (value == null || value.isBlank()) return Backend.status(400, Backend.error("Nothing to change"));
            if (!s.where("users", u -> value.equals(Store.str(u, field)) && !Store.str(u, "_id").equals(Store.str(me, "_id"))).isEmpty())
                return Backend.status(409, Backend.error("This " + field + " is already in use"));
            JsonObject fields = new JsonObject();
            fields.addProperty(field, value);
            if (email != null) {
                fields.addProperty("emailVerified", false);
            } else {
                List<JsonObject> sent = s.where("otps", o -> phone.equals(Store.str(o, "key"))
                        && String.valueOf(Store.str(body, "otp")).equals(Store.str(o, "code")));
                if (sent.isEmpty()) return Backend.status(400, Backend.error("Invalid OTP"));
                s.remove("otps", Store.str(sent.get(0), "_id"));
            }
            s.update("users", Store.str(me, "_id"), fields);
            JsonObject out = new JsonObject();
            out.addProperty("message", (email != null ? "Email" : "Phone") + " updated");
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/user/profile/update", req -> {
            JsonObject me = StudentRoutes.user(s, req);
            if (me == null) return denied();
            JsonObject body = req.json();
            JsonObject fields = new JsonObject();
            if (body.has("name") && !body.get("name").isJsonNull()) fields.add("name", body.get("name"));
            if (body.has("extras") && body.get("extras").isJsonObject()) {
                JsonObject extras = me.has("extras") ? me.getAsJsonObject("extras").deepCopy() : new JsonObject();
                for (String key : body.getAsJsonObject("extras").keySet()) extras.add(key, body.getAsJsonObject("extras").get(key));
                fields.add("extras", extras);
            }
            s.update("users", Store.str(me, "_id"), fields);
            JsonObject out = new JsonObject();
            out.addProperty("message", "Profile updated");
            return Backend.ok(out);
        });
    }

    private static Backend.Response denied() {
        return Backend.status(403, Backend.error("Session expired"));
    }

    /** A PDF of one 300x200 page per text, each in Helvetica, with its cross-reference table. */
    static String pdf(JsonArray pages) {
        List<String> objects = new java.util.ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) kids.append(4 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages.size(); i++) {
            String text = "BT /F1 18 Tf 20 100 Td (" + pages.get(i).getAsString().replaceAll("([()\\\\])", "\\\\$1") + ") Tj ET";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.length()));
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int start = out.length();
        return out.append(xref).append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n").toString();
    }

    /** A folder's subfolders (entries with a parent folder), or its files. */
    private static List<JsonObject> entries(Store s, String folderId, boolean subfolders) {
        return s.where("contentFiles", f -> folderId.equals(Store.str(f, "folderId")) && f.has("parentFolderId") == subfolders);
    }

    /** By name: -1 A to Z, otherwise Z to A. */
    private static JsonArray sorted(List<JsonObject> list, int sort) {
        Comparator<JsonObject> byName = Comparator.comparing(o -> String.valueOf(Store.str(o, "name")).toLowerCase());
        list.sort(sort == -1 ? byName : byName.reversed());
        return Store.array(list);
    }

    private static List<JsonObject> meetings(Store s, Predicate<JsonObject> test) {
        List<JsonObject> list = s.where("zoomMeetings", m -> !(m.has("finished") && m.get("finished").getAsBoolean()) && test.test(m));
        list.sort(Comparator.comparing(m -> String.valueOf(Store.str(m, "startsAt"))));
        return list;
    }

    private static List<String> myBatches(Store s, JsonObject me) {
        return s.where("batches", batch -> has(batch, "students", Store.str(me, "_id")))
                .stream().map(batch -> Store.str(batch, "_id")).collect(Collectors.toList());
    }

    private static boolean inBatch(Store s, JsonObject me, String batch) {
        return myBatches(s, me).contains(batch);
    }

    private static boolean has(JsonObject o, String field, String value) {
        if (value == null || !o.has(field) || !o.get(field).isJsonArray()) return false;
        for (JsonElement e : o.getAsJsonArray(field)) {
            String id = e.isJsonObject() ? Store.str(e.getAsJsonObject(), "_id") : e.getAsString();
            if (value.equals(id)) return true;
        }
        return false;
    }
}
