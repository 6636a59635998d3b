/*
 * Part of the stand-in backend (see Backend): the parent module's calls (ParentApiInterface), answered from the store
 * for the signed-in parent (AuthRoutes.sessionUser) and the student the app asks about. Lists, counts and
 * percentages are computed from what is stored; requests, replies, answers to meetings and payment orders are stored.
 * Its seed data is seed-parent.json. A payment is confirmed only when the store says the fee is paid.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ParentRoutes {
    private ParentRoutes() { }

    public static void register(Backend b) {
        Store s = b.store;
        s.load("/server/seed-parent.json");
        String p = "/parent-relation/";

        b.on("GET", p + "fetch/all/student", req -> {
            JsonArray out = new JsonArray();
            JsonObject parent = user(s, req);
            for (JsonElement id : array(parent, "students")) {
                JsonObject student = s.first("users", "_id", id.getAsString());
                if (student == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("active", true);
                o.addProperty("userId", Store.str(student, "_id"));
                o.addProperty("userName", Store.str(student, "name"));
                o.addProperty("avatar", Store.str(student, "avatar"));
                o.addProperty("isSelected", false);
                out.add(o);
            }
            return Backend.ok(out);
        });

        b.on("POST", p + "fetch/rights", req -> {
            JsonObject rights = s.first("parent_rights", "orgId", req.get("orgId"));
            return rights == null ? Backend.status(404, Backend.error("No parent rights for this organisation")) : Backend.ok(rights);
        });

        b.on("GET", p + "announcement/fetch/organisation", req -> announcements(s, req));

        b.on("GET", p + "fetch/attendance/all", req -> {
            String from = req.get("startDate");
            Map<String, int[]> perBatch = new LinkedHashMap<>();
            Map<String, String> lastDate = new LinkedHashMap<>();
            for (JsonObject a : AdminOneRoutes.attendanceOf(s, req.get("studentId"))) {
                if (from != null && Store.str(a, "date").compareTo(from) < 0) continue;
                int[] counts = perBatch.computeIfAbsent(Store.str(a, "batchId"), k -> new int[2]);
                counts[0]++;
                if (a.get("present").getAsBoolean()) counts[1]++;
                lastDate.merge(Store.str(a, "batchId"), Store.str(a, "date"), (x, y) -> x.compareTo(y) > 0 ? x : y);
            }
            JsonArray list = new JsonArray();
            int total = 0, attended = 0;
            for (Map.Entry<String, int[]> e : perBatch.entrySet()) {
                JsonObject batch = s.first("batches", "_id", e.getKey());
                JsonObject o = new JsonObject();
                o.addProperty("batchId", e.getKey());
                o.addProperty("batchName", batch == null ? e.getKey() : Store.str(batch, "name"));
                o.addProperty("date", lastDate.get(e.getKey()));
                o.addProperty("totalClasses", e.getValue()[0]);
                o.addProperty("attendedClasses", e.getValue()[1]);
                o.addProperty("percentage", percent(e.getValue()[1], e.getValue()[0]));
                list.add(o);
                total += e.getValue()[0];
                attended += e.getValue()[1];
            }
            JsonObject out = new JsonObject();
            out.add("attendance", list);
            out.addProperty("totalClasses", total);
            out.addProperty("attendedClasses", attended);
            out.addProperty("percentage", percent(attended, total));
            return Backend.ok(out);
        });

        b.on("GET", p + "fetch/students/homework", req -> {
            String studentId = req.get("studentId");
            JsonArray out = new JsonArray();
            for (JsonObject hw : s.where("assignments", h -> studentInAnyBatch(s, studentId, array(h, "batchIds")))) {
                JsonObject o = hw.deepCopy();
                o.addProperty("assignmentId", Store.str(hw, "_id"));
                List<JsonObject> subs = AdminOneRoutes.handedIn(s, Store.str(hw, "_id"));
                subs.removeIf(x -> !studentId.equals(Store.str(x, "studentId")));
                subs.replaceAll(x -> { JsonObject c = x.deepCopy(); if (!c.has("marks")) c.add("marks", JsonNull.INSTANCE); return c; }); // ungraded: no marks line
                o.add("submissions", Store.array(subs));
                JsonArray files = new JsonArray();
                for (JsonElement file : array(hw, "attachements")) files.add(file.getAsJsonObject().get("fileUrl"));
                o.add("attachements", files);
                boolean due = Instant.parse(Store.str(hw, "endDate")).isBefore(Instant.now());
                o.addProperty("type", !subs.isEmpty() ? "submitted" : due ? "notSubmitted" : "upcoming");
                JsonArray names = new JsonArray();
                for (JsonElement id : array(hw, "batchIds")) {
                    JsonObject batch = s.first("batches", "_id", id.getAsString());
                    names.add(batch == null ? id.getAsString() : Store.str(batch, "name"));
                }
                o.add("batches", names);
                out.add(o);
            }
            return Backend.ok(out);
        });

        b.on("GET", p + "fetch/submission/details", req -> {
            JsonObject sub = s.first("submissions", "_id", req.get("submissionId"));
            if (sub == null) return Backend.status(404, Backend.error("No such submission"));
            JsonObject o = sub.deepCopy();
            JsonObject hw = s.first("assignments", "_id", Store.str(sub, "assignmentId"));
            o.add("assignmentTotalMarks", hw == null ? null : hw.get("marks"));
            JsonObject student = s.first("users", "_id", Store.str(sub, "studentId"));
            JsonObject by = new JsonObject();
            by.addProperty("_id", Store.str(sub, "studentId"));
            by.addProperty("name", student == null ? null : Store.str(student, "name"));
            o.add("userId", by);
            return Backend.ok(o);
        });

        b.on("GET", p + "fetch/all/admin-faculty", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject batch : s.where("batches", x -> array(x, "students").contains(new com.google.gson.JsonPrimitive(req.get("studentId"))))) {
                for (JsonElement id : array(batch, "faculty")) {
                    JsonObject u = s.first("users", "_id", id.getAsString());
                    if (u == null) continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("_id", Store.str(u, "_id"));
                    o.addProperty("name", Store.str(u, "name"));
                    o.addProperty("phone", Store.str(u, "phone"));
                    o.addProperty("batchName", Store.str(batch, "name"));
                    o.addProperty("type", "3".equals(Store.str(u, "role")) ? "faculty" : "admin");
                    out.add(o);
                }
            }
            return Backend.ok(out);
        });

        b.on("GET", p + "reads/fetch/all", req -> Backend.ok(Store.array(s.where("reads", "orgId", req.get("orgId")))));

        b.on("GET", p + "fetch/students/quiz", req -> {
            JsonObject data = new JsonObject();
            JsonArray upcoming = new JsonArray(), ongoing = new JsonArray(), completed = new JsonArray();
            long now = System.currentTimeMillis();
            for (JsonObject q : s.where("adminQuizzes", x -> "true".equals(Store.str(x, "published")) && !"true".equals(Store.str(x, "deleted")) && array(x, "questions").size() > 0)) {
                for (JsonElement e : array(q, "schedules")) {
                    JsonObject schedule = e.getAsJsonObject();
                    JsonArray batch = new JsonArray();
                    batch.add(schedule.get("batchId"));
                    if (!studentInAnyBatch(s, req.get("studentId"), batch)) continue;
                    JsonObject o = quizOf(s, q);
                    o.add("scheduleStart", schedule.get("scheduleStart"));
                    o.add("scheduleEnd", schedule.get("scheduleEnd"));
                    if (Admin2Routes.time(Store.str(schedule, "scheduleStart")) > now) upcoming.add(o);
                    else if (Admin2Routes.time(Store.str(schedule, "scheduleEnd")) > now) ongoing.add(o);
                    else completed.add(o);
                }
            }
            data.add("upcoming", upcoming);
            data.add("ongoing", ongoing);
            data.add("completed", completed);
            JsonObject out = new JsonObject();
            out.add("quizData", data);
            return Backend.ok(out);
        });

        b.on("GET", p + "fetch/attempt/all", req -> {
            JsonObject out = new JsonObject();
            out.add("quizData", attempts(s, req.get("studentId"), false));
            return Backend.ok(out);
        });
        b.on("GET", p + "fetch/all/attempted/quiz/datewise", req -> {
            JsonObject out = new JsonObject();
            out.add("quizData", attempts(s, req.get("studentId"), true));
            return Backend.ok(out);
        });

        b.on("POST", p + "fetch/quiz/topper", req -> {
            JsonObject own = s.first("quizAttempts", "_id", req.get("attemptId"));
            if (own == null) return Backend.status(404, Backend.error("No such attempt"));
            JsonObject quiz = s.first("adminQuizzes", "_id", Store.str(own, "quizId"));
            List<JsonObject> all = s.where("quizAttempts", a -> "true".equals(Store.str(a, "finished")) && Store.str(own, "quizId").equals(Store.str(a, "quizId")));
            all.sort((x, y) -> Double.compare(y.get("totalMarks").getAsDouble(), x.get("totalMarks").getAsDouble()));
            JsonArray users = new JsonArray();
            for (JsonObject a : all.subList(0, Math.min(2, all.size()))) {
                JsonObject t = new JsonObject();
                t.addProperty("userId", Store.str(a, "userId"));
                t.add("attemptId", attemptSummary(quiz, a));
                users.add(t);
            }
            JsonObject toppers = new JsonObject();
            toppers.add("users", users);
            JsonObject out = new JsonObject();
            out.addProperty("quizName", Store.str(quiz, "name"));
            out.add("quizTotalMarks", own.get("maxMarks"));
            out.add("totalQuestion", QuizRoutes.grade(quiz, own).getAsJsonObject("overview").get("totalQuestions"));
            out.add("userData", attemptSummary(quiz, own));
            out.add("toppersData", toppers);
            return Backend.ok(out);
        });

        // Each section of the graded attempt stands for a subject, as the analysis lists them
        b.on("POST", p + "fetch/subject/analysis", req -> {
            JsonObject own = s.first("quizAttempts", "_id", req.get("attemptId"));
            if (own == null) return Backend.status(404, Backend.error("No such attempt"));
            JsonArray out = new JsonArray();
            for (JsonElement e : QuizRoutes.grade(s.first("adminQuizzes", "_id", Store.str(own, "quizId")), own).getAsJsonArray("sections")) {
                JsonObject section = e.getAsJsonObject();
                JsonObject o = new JsonObject();
                o.add("subject", section.get("name"));
                o.add("marks", section.get("marksObtained"));
                o.add("totalQuizMarks", section.get("totalMarks"));
                o.add("time", section.get("timeTaken"));
                o.add("correct", section.get("correctCount"));
                o.add("incorrect", section.get("incorrectCount"));
                o.add("unattempted", section.get("unattemptedCount"));
                o.addProperty("totalQuestion", section.get("correctCount").getAsInt() + section.get("incorrectCount").getAsInt()
                        + section.get("unattemptedCount").getAsInt());
                out.add(o);
            }
            return Backend.ok(out);
        });

        b.on("GET", p + "fetch/fees/student", req -> Backend.ok(Store.array(s.where("studentFees", "studentId", req.get("studentId")))));

        b.on("GET", p + "student/fetch/pendingPayments", req -> {
            List<JsonObject> pending = s.where("studentFees", f -> req.get("studentId").equals(Store.str(f, "studentId"))
                    && !f.get("status").getAsBoolean());
            pending.sort((x, y) -> Store.str(x, "paymentDate").compareTo(Store.str(y, "paymentDate")));
            JsonArray out = new JsonArray();
            for (JsonObject f : pending) {
                JsonObject o = f.deepCopy();
                o.add("id", f.get("_id"));
                out.add(o);
            }
            return Backend.ok(out);
        });

        b.on("POST", p + "initiate/studentFee", req -> {
            JsonObject fee = s.first("studentFees", "_id", req.get("studentFeeId"));
            if (fee == null) return Backend.status(404, Backend.error("No such fee"));
            if (fee.get("status").getAsBoolean()) return Backend.status(400, Backend.error("This fee is already paid"));
            JsonObject out = new JsonObject();
            out.addProperty("razorpayOrderId", "order_" + Store.str(Admin2Routes.feeOrder(s, fee), "_id"));
            out.addProperty("amount", Math.round(fee.get("amount").getAsDouble() * 100));
            out.addProperty("message", "Payment initiated");
            return Backend.ok(out);
        });

        // A fee is paid once one of its orders holds a captured payment of its amount (Admin2Routes.settle).
        b.on("GET", p + "student/payment/status", req -> {
            String feeId = String.valueOf(req.get("studentFeeId"));
            for (JsonObject order : s.where("paymentOrders", o -> "student".equals(Store.str(o, "kind")) && feeId.equals(Store.str(o, "fee"))))
                Admin2Routes.settle(s, order, o -> Admin2Routes.feePaid(s, o));
            JsonObject fee = s.first("studentFees", "_id", feeId);
            JsonObject out = new JsonObject();
            out.addProperty("status", fee != null && fee.get("status").getAsBoolean());
            return Backend.ok(out);
        });

        // The notifications the parent's institute sent (the received-notifications screen)
        b.on("GET", "/kabootar/v1/receivedNotifications", req -> {
            user(s, req);
            return Backend.ok(StudentRoutes.receivedNotifications(s, req.query.get("orgId"), null));
        });

        // The meeting SDK keys for a call the parent accepted, encrypted as the app's CryptLib decrypts them
        b.on("POST", "/zoom/fetch/mobile", req -> {
            String parentId = Store.str(user(s, req), "_id");
            JsonObject meeting = s.first("meetings", "_id", req.get("zoomMeetingId"));
            boolean invited = false;
            if (meeting != null) for (JsonElement e : array(meeting, "parentIds")) invited |= parentId.equals(Store.str(e.getAsJsonObject(), "parentId"));
            if (!invited || !"accepted".equals(Store.str(meeting, "meetingStatus"))) return Backend.status(404, Backend.error("No such call"));
            JsonObject keys = s.first("zoomSdkKeys", "orgId", Store.str(meeting, "orgId"));
            if (keys == null) return Backend.status(404, Backend.error("Calls are not set up"));
            JsonObject out = new JsonObject();
            out.addProperty("tokenA", encrypt(Store.str(keys, "apiKey")));
            out.addProperty("tokenS", encrypt(Store.str(keys, "apiSecret")));
            return Backend.ok(out);
        });

        b.on("GET", p + "fetch/all/meetings", req -> {
            String parentId = Store.str(user(s, req), "_id");
            return Backend.ok(Store.array(s.where("meetings", m -> {
                for (JsonElement e : array(m, "parentIds")) if (parentId.equals(Store.str(e.getAsJsonObject(), "parentId"))) return true;
                return false;
            })));
        });

        b.on("POST", p + "meetings/update", req -> {
            JsonObject meeting = s.first("meetings", "_id", req.get("meetingId"));
            if (meeting == null) return Backend.status(404, Backend.error("No such meeting"));
            boolean rejected = "true".equals(req.query.get("rejected"));
            JsonObject status = new JsonObject();
            status.addProperty("meetingStatus", rejected ? "rejected" : "accepted");
            s.update("meetings", Store.str(meeting, "_id"), status);
            return Backend.ok(message(rejected ? "Meeting declined" : "Meeting accepted"));
        });

        b.on("POST", p + "request/call", req -> {
            JsonObject parent = user(s, req);
            JsonObject request = req.json();
            request.addProperty("parentId", Store.str(parent, "_id"));
            request.addProperty("status", "requested");
            request.addProperty("created_at", StudentRoutes.now());
            s.insert("meeting_requests", request);
            return Backend.ok(message("Call requested"));
        });

        b.on("GET", p + "admin/fetchOverallParentsQueries", req -> threads(s, user(s, req), "message", null));
        b.on("GET", p + "remarks/fetch/all", req -> threads(s, user(s, req), "report", req.get("studentId")));
        b.on("GET", p + "admin/fetchParentQueriesDetails", req -> thread(s, req.get("messageId")));
        b.on("GET", p + "remarks/fetch/details", req -> thread(s, req.get("messageId")));

        b.on("POST", p + "admin-parent/store/solution", req -> {
            JsonObject thread = s.first("parent_messages", "_id", req.get("messageId"));
            if (thread == null) return Backend.status(404, Backend.error("No such message"));
            if (req.get("text") == null || req.get("text").trim().isEmpty()) return Backend.status(400, Backend.error("Reply is empty"));
            JsonObject reply = new JsonObject();
            reply.addProperty("_id", "reply-" + UUID.randomUUID());
            reply.addProperty("text", req.get("text"));
            reply.add("repliedBy", person(user(s, req)));
            synchronized (s) { array(thread, "replies").add(reply); }
            return Backend.ok(message("Reply sent"));
        });

        b.on("POST", p + "parent/askQueries", req -> {
            JsonObject to = s.first("users", "_id", req.get("askedTo"));
            if (to == null) return Backend.status(404, Backend.error("No such tutor"));
            JsonObject thread = new JsonObject();
            thread.addProperty("orgId", req.get("orgId"));
            thread.addProperty("kind", "message");
            thread.addProperty("studentId", req.get("studentId"));
            thread.addProperty("message", req.get("message"));
            thread.add("askedBy", person(user(s, req)));
            thread.add("askedTo", person(to));
            thread.add("replies", new JsonArray());
            thread.addProperty("created_at", StudentRoutes.now());
            s.insert("parent_messages", thread);
            JsonObject out = message("Message sent");
            out.add("messageId", thread.get("_id"));
            return Backend.ok(out);
        });

        b.on("POST", p + "fetch/student/parent/all", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject u : s.where("users", x -> array(x, "students").contains(new com.google.gson.JsonPrimitive(req.get("studentId"))))) {
                JsonObject o = new JsonObject();
                o.addProperty("parentId", Store.str(u, "_id"));
                o.addProperty("parentName", Store.str(u, "name"));
                o.addProperty("parentPhone", Store.str(u, "phone"));
                o.addProperty("avatar", Store.str(u, "avatar"));
                o.addProperty("email", Store.str(u, "email"));
                o.addProperty("occupation", Store.str(u, "occupation"));
                o.add("relation", u.get("relation"));
                out.add(o);
            }
            return Backend.ok(out);
        });

        b.on("GET", "/user/profile", req -> {
            JsonObject u = user(s, req);
            JsonObject out = new JsonObject();
            for (String f : new String[]{"_id", "name", "phone", "email"}) out.add(f, u.get(f));
            JsonObject extras = u.has("extras") ? u.getAsJsonObject("extras").deepCopy() : new JsonObject();
            out.add("extras", extras);
            return Backend.ok(out);
        });

        b.on("POST", "/user/update/password", req -> {
            JsonObject u = user(s, req);
            if (!String.valueOf(req.get("oldPassword")).equals(Store.str(u, "password"))) {
                return Backend.status(400, Backend.error("The current password is wrong"));
            }
            JsonObject change = new JsonObject();
            change.addProperty("password", req.get("newPassword"));
            s.update("users", Store.str(u, "_id"), change);
            return Backend.ok(message("Password changed"));
        });

        b.on("GET", "/mkt/v1/packages", req -> {
            boolean published = !"false".equals(req.get("published"));
            List<JsonObject> all = s.where("storeProducts", x -> req.get("orgId").equals(Store.str(x, "orgId"))
                    && (!x.has("published") || x.get("published").getAsBoolean()) == published);
            all.replaceAll(StorePackagesRoutes::listed);
            int page = Integer.parseInt(req.query.getOrDefault("page", "1"));
            int limit = Integer.parseInt(req.query.getOrDefault("limit", "20"));
            int from = Math.min(all.size(), (page - 1) * limit);
            JsonObject out = new JsonObject();
            out.add("data", Store.array(all.subList(from, Math.min(all.size(), from + limit))));
            out.addProperty("total_count", all.size());
            out.addProperty("message", "ok");
            return Backend.ok(out);
        });
    }

    /** Encrypted as the app's CryptLib decrypts the meeting keys. */
    private static String encrypt(String text) {
        return Admin2Routes.encrypt(text, "ZOOM_KEY_PLACEHOLDER");
    }

    private static JsonObject user(Store s, Backend.Request req) {
        JsonObject u = AuthRoutes.sessionUser(s, req);
        if (u == null) throw new IllegalStateException("not signed in");
        return u;
    }

    private static JsonArray array(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    private static boolean studentInAnyBatch(Store s, String studentId, JsonArray batchIds) {
        for (JsonElement id : batchIds) {
            JsonObject batch = s.first("batches", "_id", id.getAsString());
            if (batch != null && array(batch, "students").contains(new com.google.gson.JsonPrimitive(studentId))) return true;
        }
        return false;
    }

    private static double percent(int part, int whole) {
        return whole == 0 ? 0.0 : Math.round(part * 1000.0 / whole) / 10.0;
    }

    /** The student's finished quiz attempts, oldest first; datewise lists carry the percentage and date the chart uses. */
    private static JsonArray attempts(Store s, String studentId, boolean datewise) {
        List<JsonObject> list = s.where("quizAttempts", a -> "true".equals(Store.str(a, "finished")) && String.valueOf(studentId).equals(Store.str(a, "userId")));
        list.sort(java.util.Comparator.comparing(a -> a.has("startTime") ? Store.str(a, "startTime") : ""));
        JsonArray out = new JsonArray();
        for (JsonObject a : list) {
            JsonObject o = quizOf(s, s.first("adminQuizzes", "_id", Store.str(a, "quizId")));
            o.addProperty("attemptId", Store.str(a, "_id"));
            o.add("studentTotalMarks", a.get("totalMarks"));
            o.add("quizTotalMarks", a.get("maxMarks"));
            if (datewise) {
                o.add("created_at", a.get("startTime"));
                double whole = a.get("maxMarks").getAsDouble();
                o.addProperty("percentage", whole <= 0 ? 0.0 : Math.round(a.get("totalMarks").getAsDouble() * 1000.0 / whole) / 10.0);
            }
            out.add(o);
        }
        return out;
    }

    /** A revamped quiz as the parent's lists name it: its id, name and the name of its first course. */
    private static JsonObject quizOf(Store s, JsonObject quiz) {
        JsonObject o = new JsonObject();
        o.addProperty("quizId", Store.str(quiz, "_id"));
        o.addProperty("quizName", Store.str(quiz, "name"));
        JsonArray courses = array(quiz, "courseIds");
        JsonObject course = courses.size() == 0 ? null : s.first("courses", "_id", courses.get(0).getAsString());
        o.addProperty("courseName", course == null ? "" : Store.str(course, "name"));
        return o;
    }

    private static JsonObject attemptSummary(JsonObject quiz, JsonObject attempt) {
        JsonObject overview = QuizRoutes.grade(quiz, attempt).getAsJsonObject("overview");
        JsonObject settings = new JsonObject();
        settings.add("totalMarks", attempt.get("totalMarks"));
        settings.add("totalCorrect", overview.get("correctCount"));
        settings.add("totalIncorrect", overview.get("incorrectCount"));
        settings.add("totalUnattempted", overview.get("unattemptedCount"));
        JsonObject o = new JsonObject();
        o.add("_id", attempt.get("_id"));
        o.add("settings", settings);
        return o;
    }

    /** The signed-in parent's threads of one kind (about the student, when one is named), newest first, with their reply counts. */
    private static Backend.Response threads(Store s, JsonObject parent, String kind, String studentId) {
        String id = Store.str(parent, "_id");
        List<JsonObject> list = s.where("parent_messages", m -> kind.equals(Store.str(m, "kind"))
                && (studentId == null || studentId.equals(Store.str(m, "studentId")))
                && (id.equals(Store.str(m.getAsJsonObject("askedBy"), "_id")) || id.equals(Store.str(m.getAsJsonObject("askedTo"), "_id"))));
        list.sort((x, y) -> Store.str(y, "created_at").compareTo(Store.str(x, "created_at")));
        JsonArray out = new JsonArray();
        for (JsonObject m : list) {
            JsonObject o = m.deepCopy();
            o.addProperty("replies", array(m, "replies").size());
            out.add(o);
        }
        return Backend.ok(out);
    }

    static Backend.Response thread(Store s, String id) {
        JsonObject m = s.first("parent_messages", "_id", id);
        return m == null ? Backend.status(404, Backend.error("No such message")) : Backend.ok(m);
    }

    /** The organisation's announcements for parents, newest first (the parent app's and the admin's parent portal). */
    static Backend.Response announcements(Store s, Backend.Request req) {
        List<JsonObject> list = s.where("announcements", a -> req.get("orgId") != null
                && req.get("orgId").equals(Store.str(a, "organisationId")) && a.get("isParent").getAsBoolean());
        list.sort((x, y) -> Store.str(y, "created_at").compareTo(Store.str(x, "created_at")));
        JsonObject out = new JsonObject();
        out.add("announcements", Store.array(list));
        return Backend.ok(out);
    }

    static JsonObject person(JsonObject u) {
        JsonObject o = new JsonObject();
        if (u == null) return o;
        o.addProperty("_id", Store.str(u, "_id"));
        o.addProperty("name", Store.str(u, "name"));
        o.addProperty("phone", Store.str(u, "phone"));
        return o;
    }

    static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }
}
