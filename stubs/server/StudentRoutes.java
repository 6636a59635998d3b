/*
 * Stand-in backend routes for the student screens (part of the stand-in for the institute's REST server, see
 * Backend): attendance, batches, events, fees, follow, other profiles, complaints, leave, notifications, profile
 * counts, institute details, feedback, question flags, feature rights and homework. Each route works on the Store: it lists
 * and filters what is stored for the signed-in user's organisation, creates and updates what the app sends, and
 * computes counts from what is stored. Seed data for these lists: seed-student.json.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

public final class StudentRoutes {
    private StudentRoutes() {
    }

    public static void register(Backend b) {
        Store store = b.store;
        store.load("/server/seed-student.json");

        // ---- Batches and attendance
        on(b, "POST", "/api/v1/batch/user", (req, me) -> {
            JsonArray out = new JsonArray();
            for (JsonObject batch : store.where("batches", o -> contains(o, "students", id(me)))) {
                JsonObject item = new JsonObject();
                JsonObject inner = new JsonObject();
                inner.add("_id", batch.get("_id"));
                inner.add("name", batch.get("name"));
                item.add("batches", inner);
                item.add("_id", batch.get("_id"));
                item.add("name", batch.get("name"));
                out.add(item);
            }
            return Backend.ok(out);
        });
        on(b, "POST", "/api/v1/batch/attendance", (req, me) -> {
            JsonArray out = new JsonArray();
            for (JsonObject batch : store.where("batches", o -> contains(o, "students", id(me)))) {
                List<JsonObject> marks = AdminOneRoutes.attendanceOf(store, id(me));
                marks.removeIf(o -> !id(batch).equals(Store.str(o, "batchId")));
                long present = marks.stream().filter(o -> o.get("present").getAsBoolean()).count();
                JsonObject row = new JsonObject();
                row.addProperty("batch", Store.str(batch, "name"));
                row.addProperty("present", present);
                row.addProperty("total", marks.size());
                out.add(row);
            }
            return Backend.ok(out);
        });

        // ---- Events
        UserRoute events = (req, me) -> Backend.ok(Store.array(store.where("events", "organisation", org(req, me))));
        on(b, "POST", "/api/v1/events/list", events);
        on(b, "POST", "/api/v1/dashboard/events", events);

        // ---- Fees: all of the student's fees, the unpaid ones (earliest due first), and a payment order for one
        on(b, "POST", "/api/v1/fees/student", (req, me) -> {
            return Backend.ok(fees(store, me, false));
        });
        on(b, "POST", "/api/v1/fees/student/pending", (req, me) -> {
            return Backend.ok(fees(store, me, true));
        });
        on(b, "POST", "/api/v1/fees/student/init", (req, me) -> {
            JsonObject fee = store.first("studentFees", "_id", req.get("studentFeeId"));
            if (fee == null || !id(me).equals(Store.str(fee, "studentId")))
                return Backend.status(404, Backend.error("No such fee"));
            if (fee.get("status").getAsBoolean()) return Backend.status(400, Backend.error("Fee already paid"));
            JsonObject out = new JsonObject();
            out.addProperty("message", "Payment initiated");
            out.addProperty("razorpayOrderId", "order_" + id(Admin2Routes.feeOrder(store, fee)));
            return Backend.ok(out);
        });

        // ---- Follow: a request is "pending" until the other user accepts it; following again withdraws it
        on(b, "POST", "/api/v1/follow/follow", (req, me) -> {
            String to = req.get("to");
            if (store.first("users", "_id", to) == null) return Backend.status(404, Backend.error("No such user"));
            List<JsonObject> existing = store.where("follows", o -> id(me).equals(Store.str(o, "by")) && to.equals(Store.str(o, "to")));
            JsonObject out = new JsonObject();
            if (!existing.isEmpty()) {
                store.remove("follows", id(existing.get(0)));
                out.addProperty("message", "Unfollowed");
            } else {
                JsonObject follow = new JsonObject();
                follow.addProperty("by", id(me));
                follow.addProperty("to", to);
                follow.addProperty("status", "pending");
                store.insert("follows", follow);
                out.addProperty("message", "Follow request sent");
            }
            return Backend.ok(out);
        });
        on(b, "POST", "/api/v1/follow/accept", (req, me) -> {
            JsonObject follow = store.first("follows", "_id", req.get("followRequestId"));
            if (follow == null || !id(me).equals(Store.str(follow, "to")))
                return Backend.status(404, Backend.error("No such request"));
            JsonObject fields = new JsonObject();
            fields.addProperty("status", "accepted");
            store.update("follows", id(follow), fields);
            JsonObject out = new JsonObject();
            out.addProperty("message", "Request accepted");
            return Backend.ok(out);
        });
        on(b, "POST", "/api/v1/follow/followers", (req, me) -> {
            return Backend.ok(requestsTo(store, me, "accepted", "followers"));
        });
        on(b, "POST", "/api/v1/follow/following", (req, me) -> {
            JsonArray list = new JsonArray();
            for (JsonObject f : follows(store, "by", id(me), "accepted")) {
                JsonObject item = new JsonObject();
                item.addProperty("id", id(f));
                item.add("to", person(store, Store.str(f, "to")));
                item.addProperty("userId", Store.str(f, "to"));
                list.add(item);
            }
            JsonObject out = new JsonObject();
            out.add("following", list);
            return Backend.ok(out);
        });
        on(b, "POST", "/api/v1/follow/pending", (req, me) -> {
            return Backend.ok(requestsTo(store, me, "pending", "following"));
        });
        // Students of the organisation whose name holds the text; status 0 = followed, 1 = requested, 2 = not followed
        on(b, "POST", "/api/v1/follow/search", (req, me) -> {
            String name = String.valueOf(req.get("name")).toLowerCase(Locale.ROOT);
            String org = org(req, me);
            JsonArray out = new JsonArray();
            for (JsonObject u : store.where("users", o -> "1".equals(Store.str(o, "role")) && contains(o, "organisations", org)
                    && String.valueOf(Store.str(o, "name")).toLowerCase(Locale.ROOT).contains(name))) {
                JsonObject row = person(store, id(u));
                List<JsonObject> f = store.where("follows", o -> id(me).equals(Store.str(o, "by")) && id(u).equals(Store.str(o, "to")));
                row.addProperty("status", f.isEmpty() ? 2 : "accepted".equals(Store.str(f.get(0), "status")) ? 0 : 1);
                out.add(row);
            }
            return Backend.ok(out);
        });
        on(b, "POST", "/api/v1/user/other", (req, me) -> {
            JsonObject other = store.first("users", "_id", req.get("userId"));
            if (other == null) return Backend.status(404, Backend.error("No such user"));
            JsonObject out = counts(store, other);
            JsonObject personal = out.getAsJsonObject("personalData");
            personal.addProperty("avatar", avatar(other));
            personal.addProperty("followedByMe", !store.where("follows",
                    o -> id(me).equals(Store.str(o, "by")) && id(other).equals(Store.str(o, "to")) && "accepted".equals(Store.str(o, "status"))).isEmpty());
            return Backend.ok(out);
        });
        on(b, "POST", "/api/v1/user/profile", (req, me) -> {
            return Backend.ok(counts(store, me));
        });

        // ---- Complaints and leave of the signed-in user
        on(b, "POST", "/api/v1/complaints/store", (req, me) -> {
            JsonObject body = req.json();
            if (Store.str(body, "body") == null || Store.str(body, "body").trim().isEmpty())
                return Backend.status(400, Backend.error("Complaint text is required"));
            JsonObject complaint = new JsonObject();
            complaint.add("type", body.get("type"));
            complaint.add("anonymous", body.get("anonymous"));
            complaint.add("body", body.get("body"));
            complaint.addProperty("orgId", org(req, me));
            complaint.addProperty("userId", id(me));
            complaint.addProperty("createdAt", now());
            complaint.add("replies", new JsonArray());
            store.insert("complaints", complaint);
            JsonObject out = new JsonObject();
            out.addProperty("message", "Complaint registered");
            return Backend.ok(out);
        });
        on(b, "POST", "/api/v1/complaints/mine", (req, me) -> {
            JsonObject out = new JsonObject();
            out.add("response", Store.array(store.where("complaints", "userId", id(me))));
            return Backend.ok(out);
        });
        on(b, "POST", "/api/v1/leave/request", (req, me) -> {
            JsonObject body = req.json();
            if (Store.str(body, "from") == null || Store.str(body, "to") == null)
                return Backend.status(400, Backend.error("Leave dates are required"));
            JsonObject leave = new JsonObject();
            leave.add("from", body.get("from"));
            leave.add("to", body.get("to"));
            leave.add("reason", body.get("reason"));
            leave.addProperty("status", "0");
            leave.addProperty("organisation", org(req, me));
            leave.addProperty("user", id(me));
            store.insert("leaves", leave);
            JsonObject out = new JsonObject();
            out.addProperty("message", "Leave requested");
            return Backend.ok(out);
        });
        on(b, "POST", "/api/v1/leave/mine", (req, me) -> {
            JsonObject wrapper = new JsonObject();
            wrapper.add("response", Store.array(store.where("leaves", "user", id(me))));
            JsonArray out = new JsonArray();
            out.add(wrapper);
            return Backend.ok(out);
        });

        // ---- Notifications sent to the organisation, newest first, at most limit
        on(b, "GET", "/api/v1/notifications/user", (req, me) -> {
            int limit = req.get("limit") == null ? 100 : Integer.parseInt(req.get("limit"));
            List<JsonObject> list = notifications(store, org(req, me), id(me));
            list.sort((x, y) -> String.valueOf(Store.str(y, "createdAt")).compareTo(String.valueOf(Store.str(x, "createdAt"))));
            return Backend.ok(Store.array(list.subList(0, Math.min(limit, list.size()))));
        });

        // ---- Homework (the admin's assignments and submissions, see AdminOneRoutes): a batch's assignments by state
        // (now against start and end), the student's submission (made on first look) with its files, at most 10, and
        // its grade once evaluated
        on(b, "POST", "/api/v1/assignment/student/list", (req, me) -> {
            String now = now();
            JsonArray ongoing = new JsonArray(), upcoming = new JsonArray(), completed = new JsonArray();
            for (JsonObject a : store.where("assignments", o -> contains(o, "batchIds", req.get("batchId")))) {
                JsonObject row = a.deepCopy();
                row.add("assignmentId", a.get("_id"));
                JsonArray files = new JsonArray();
                for (JsonElement e : a.has("attachements") ? a.getAsJsonArray("attachements") : new JsonArray()) {
                    JsonObject file = e.getAsJsonObject().deepCopy();
                    file.add("url", file.get("fileUrl"));
                    files.add(file);
                }
                row.add("attachements", files);
                if (now.compareTo(Store.str(a, "startDate")) < 0) upcoming.add(row);
                else if (now.compareTo(Store.str(a, "endDate")) > 0) completed.add(row);
                else ongoing.add(row);
            }
            JsonObject out = new JsonObject();
            out.add("ongoing", ongoing);
            out.add("upcoming", upcoming);
            out.add("completed", completed);
            return Backend.ok(out);
        });
        on(b, "GET", "/api/v1/assignment/{assignmentId}/report", (req, me) -> {
            return Backend.ok(Store.array(store.where("submissions", o -> req.get("assignmentId").equals(Store.str(o, "assignmentId"))
                    && id(me).equals(Store.str(o, "studentId")) && o.has("evaluated") && o.get("evaluated").getAsBoolean())));
        });
        on(b, "POST", "/api/v1/assignment/submission/mine", (req, me) -> {
            if (store.first("assignments", "_id", req.get("assignmentId")) == null)
                return Backend.status(404, Backend.error("No such assignment"));
            return Backend.ok(submission(store, me, req.get("assignmentId")));
        });
        on(b, "POST", "/api/v1/assignment/submission/store", (req, me) -> {
            JsonObject assignment = store.first("assignments", "_id", req.get("assignmentId"));
            if (assignment == null) return Backend.status(404, Backend.error("No such assignment"));
            if (now().compareTo(Store.str(assignment, "endDate")) > 0) return Backend.status(400, Backend.error("Submission closed"));
            JsonObject submission = submission(store, me, id(assignment));
            JsonArray files = submission.getAsJsonArray("attachements");
            JsonObject body = req.json();
            JsonArray added = body.has("attachements") ? body.getAsJsonArray("attachements") : new JsonArray();
            if (files.size() + added.size() > 10) return Backend.status(400, Backend.error("At most 10 files"));
            for (int i = 0; i < added.size(); i++) {
                JsonObject file = added.get(i).getAsJsonObject().deepCopy();
                file.addProperty("_id", id(submission) + "-file-" + (files.size() + 1) + "-" + System.nanoTime());
                files.add(file);
            }
            submission.addProperty("created_at", now());
            JsonObject out = new JsonObject();
            out.addProperty("submission_id", id(submission));
            out.addProperty("message", "Submitted");
            return Backend.ok(out);
        });
        on(b, "POST", "/api/v1/assignment/submission/attachment/delete", (req, me) -> {
            JsonObject submission = store.first("submissions", "_id", req.get("submissionId"));
            if (submission == null || !id(me).equals(Store.str(submission, "studentId")))
                return Backend.status(404, Backend.error("No such submission"));
            JsonArray files = submission.getAsJsonArray("attachements");
            for (int i = 0; i < files.size(); i++) {
                if (String.valueOf(req.get("attachmentId")).equals(Store.str(files.get(i).getAsJsonObject(), "_id"))) {
                    files.remove(i);
                    JsonObject out = new JsonObject();
                    out.addProperty("message", "File removed");
                    return Backend.ok(out);
                }
            }
            return Backend.status(404, Backend.error("No such file"));
        });

        // Notifications the student received, as the received-notifications screen reads them
        on(b, "GET", "/api/v1/notifications/received", (req, me) -> {
            return Backend.ok(receivedNotifications(store, org(req, me), id(me)));
        });
        // A lecture payment the gateway reported; kept for the institute to verify (nothing is marked paid here)
        on(b, "POST", "/api/v1/payment/lecture/callback", (req, me) -> {
            JsonObject report = req.json();
            report.addProperty("user", id(me));
            report.addProperty("status", "pending verification");
            store.insert("lecturePayments", report);
            JsonObject out = new JsonObject();
            out.addProperty("message", "Payment received, pending verification");
            return Backend.ok(out);
        });

        // ---- Institute details, feature rights, feedback, question flags
        on(b, "POST", "/api/v1/user/institute", (req, me) -> {
            JsonObject org = store.first("organisations", "_id", org(req, me));
            if (org == null) return Backend.status(404, Backend.error("No such organisation"));
            JsonObject out = new JsonObject();
            out.add("name", org.get("name"));
            out.add("logo", org.get("logo"));
            out.add("aboutUs", org.get("aboutUs"));
            JsonObject location = new JsonObject();
            location.add("phone", org.get("phone"));
            location.add("email", org.get("email"));
            location.add("address", org.get("address"));
            location.add("lat", org.get("lat"));
            location.add("long", org.get("long"));
            out.add("location", location);
            return Backend.ok(out);
        });
        on(b, "POST", "/api/v1/user/rights", (req, me) -> {
            JsonObject org = store.first("organisations", "_id", org(req, me));
            JsonObject settings = org == null || !org.has("settings") ? new JsonObject() : org.getAsJsonObject("settings");
            JsonArray out = new JsonArray();
            String[][] keys = {{"CHAT_MESSAGING", "chat"}, {"ZOOM_LECTURE", "zoomLecture"}, {"ASK_DOUBT", "doubts"},
                    {"DASHBOARD", "dashboard"}, {"PRACTICE", "practice"}, {"QUIZ", "quiz"}, {"STORE", "store"}};
            for (String[] key : keys) {
                JsonObject right = new JsonObject();
                right.addProperty("permissionKey", key[0]);
                right.addProperty("permission", !settings.has(key[1]) || settings.get(key[1]).getAsBoolean());
                out.add(right);
            }
            return Backend.ok(out);
        });
        on(b, "POST", "/api/v1/feedback", (req, me) -> {
            JsonObject feedback = req.json();
            feedback.addProperty("user", id(me));
            store.insert("feedback", feedback);
            JsonObject out = new JsonObject();
            out.addProperty("message", "Thanks for your feedback");
            return Backend.ok(out);
        });
        on(b, "POST", "/api/v1/quiz/question/flag", (req, me) -> {
            JsonObject flag = req.json();
            flag.addProperty("user", id(me));
            store.insert("questionFlags", flag);
            JsonObject out = new JsonObject();
            out.addProperty("message", "Question flagged");
            return Backend.ok(out);
        });
    }

    /** The signed-in user: the session whose token the "Bearer <token>" Authorization header carries. */
    static JsonObject user(Store store, Backend.Request req) {
        String header = req.header("Authorization");
        if (header == null) return null;
        String token = header.startsWith("Bearer ") ? header.substring(7).trim() : header.trim();
        JsonObject session = store.first("sessions", "token", token);
        return session == null ? null : store.first("users", "_id", Store.str(session, "userId"));
    }

    /** A route for a signed-in user; anyone else is answered 403. */
    private static void on(Backend b, String method, String path, UserRoute route) {
        b.on(method, path, req -> {
            JsonObject me = user(b.store, req);
            return me == null ? Backend.status(403, Backend.error("Session expired")) : route.handle(req, me);
        });
    }

    private interface UserRoute {
        Backend.Response handle(Backend.Request req, JsonObject me) throws Exception;
    }

    /** The organisation the request names (orgId), else the user's first. */
    private static String org(Backend.Request req, JsonObject me) {
        String org = req.get("orgId");
        if (org != null && !org.isEmpty()) return org;
        return me.has("organisations") && me.getAsJsonArray("organisations").size() > 0
                ? me.getAsJsonArray("organisations").get(0).getAsString() : "";
    }

    private static String id(JsonObject o) {
        return Store.str(o, "_id");
    }

    private static boolean contains(JsonObject o, String field, String value) {
        if (!o.has(field) || !o.get(field).isJsonArray()) return false;
        for (int i = 0; i < o.getAsJsonArray(field).size(); i++)
            if (o.getAsJsonArray(field).get(i).getAsString().equals(value)) return true;
        return false;
    }

    private static JsonArray fees(Store store, JsonObject me, boolean unpaidOnly) {
        List<JsonObject> list = store.where("studentFees",
                o -> id(me).equals(Store.str(o, "studentId")) && (!unpaidOnly || !o.get("status").getAsBoolean()));
        list.sort((x, y) -> String.valueOf(Store.str(x, "paymentDate")).compareTo(String.valueOf(Store.str(y, "paymentDate"))));
        JsonArray out = new JsonArray();
        for (JsonObject fee : list) {
            JsonObject row = fee.deepCopy();
            row.add("id", fee.get("_id"));
            out.add(row);
        }
        return out;
    }

    /** The student's submission for the assignment, made empty on first use. */
    private static JsonObject submission(Store store, JsonObject me, String assignmentId) {
        List<JsonObject> mine = store.where("submissions",
                o -> assignmentId.equals(Store.str(o, "assignmentId")) && id(me).equals(Store.str(o, "studentId")));
        if (!mine.isEmpty()) return mine.get(0);
        JsonObject submission = new JsonObject();
        submission.addProperty("assignmentId", assignmentId);
        submission.addProperty("studentId", id(me));
        submission.add("attachements", new JsonArray());
        return store.insert("submissions", submission);
    }

    private static List<JsonObject> follows(Store store, String side, String userId, String status) {
        return store.where("follows", o -> userId.equals(Store.str(o, side)) && status.equals(Store.str(o, "status")));
    }

    /** The follow requests made to the user with that status, under the key the screen reads. */
    private static JsonObject requestsTo(Store store, JsonObject me, String status, String key) {
        JsonArray list = new JsonArray();
        for (JsonObject f : follows(store, "to", id(me), status)) {
            JsonObject item = new JsonObject();
            item.addProperty("id", id(f));
            item.add("by", person(store, Store.str(f, "by")));
            list.add(item);
        }
        JsonObject out = new JsonObject();
        out.add(key, list);
        return out;
    }

    /** The notifications an organisation sent to all, and those it sent to this user alone (userId). */
    private static List<JsonObject> notifications(Store store, String orgId, String userId) {
        return store.where("notifications", n -> Store.str(n, "organisation") != null && Store.str(n, "organisation").equals(orgId)
                && (!n.has("userId") || Store.str(n, "userId").equals(userId)));
    }

    /** The notifications a user received, as the received-notifications screens (student's and parent's) read them. */
    static JsonArray receivedNotifications(Store store, String orgId, String userId) {
        JsonArray out = new JsonArray();
        for (JsonObject n : notifications(store, orgId, userId)) {
            JsonObject row = new JsonObject();
            row.add("_id", n.get("_id"));
            row.add("title", n.get("title"));
            row.add("text", n.get("messageBody"));
            row.add("created_at", n.get("createdAt"));
            out.add(row);
        }
        return out;
    }

    private static String avatar(JsonObject user) {
        return user.has("avatar") ? Store.str(user, "avatar") : "";
    }

    /** A user as lists show one: id, name and extras.avatar. */
    private static JsonObject person(Store store, String userId) {
        JsonObject user = store.first("users", "_id", userId);
        JsonObject out = new JsonObject();
        out.addProperty("_id", userId);
        out.addProperty("userId", userId);
        out.addProperty("name", user == null ? "" : Store.str(user, "name"));
        JsonObject extras = new JsonObject();
        extras.addProperty("avatar", user == null ? "" : avatar(user));
        out.add("extras", extras);
        return out;
    }

    /**
     * Profile counts computed from the store: follows, batches, doubts asked and answers given (LearningRoutes), practice
     * attempts and their answered questions, challenges created and taken to the end (PracticeRoutes).
     */
    private static JsonObject counts(Store store, JsonObject user) {
        String uid = id(user);
        JsonObject personal = new JsonObject();
        personal.addProperty("name", Store.str(user, "name"));
        personal.addProperty("follow", String.valueOf(follows(store, "to", uid, "accepted").size()));
        personal.addProperty("following", String.valueOf(follows(store, "by", uid, "accepted").size()));
        JsonObject doubts = new JsonObject();
        doubts.addProperty("asked", String.valueOf(store.where("doubts", "askedBy", uid).size()));
        doubts.addProperty("answered", String.valueOf(store.where("solutions", "answeredBy", uid).size()));
        JsonObject practice = new JsonObject();
        practice.addProperty("practiceAttempted", String.valueOf(store.where("practiceAttempts", o -> uid.equals(Store.str(o, "userId")) && !o.has("challengeId")).size()));
        practice.addProperty("noOfquestions", String.valueOf(store.where("practiceResponses", o -> uid.equals(Store.str(o, "userId")) && !o.has("challengeId")).size()));
        JsonObject challenges = new JsonObject();
        challenges.addProperty("challengeCreated", String.valueOf(store.where("challenges", "creator", uid).size()));
        challenges.addProperty("accepted", String.valueOf(store.where("challenges", o -> {
            for (JsonElement p : o.getAsJsonArray("users"))
                if (uid.equals(Store.str(p.getAsJsonObject(), "userId")) && p.getAsJsonObject().has("acceptedAt")) return true;
            return false;
        }).size()));
        JsonObject out = new JsonObject();
        out.add("personalData", personal);
        out.add("doubts", doubts);
        out.add("practice", practice);
        out.add("challengeData", challenges);
        out.addProperty("followers", personal.get("follow").getAsString());
        out.addProperty("batches", String.valueOf(store.where("batches", o -> contains(o, "students", uid)).size()));
        return out;
    }

    /** Now as the server stamps its records: ISO-8601 UTC with milliseconds, as the app reads them. */
    static String now() {
        return Admin2Routes.iso(System.currentTimeMillis());
    }
}
