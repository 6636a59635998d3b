/*
 * Part of the stand-in backend (see Backend): the admin side of the parent portal (UserService, "parent portal (admin)"),
 * over the parent module's collections (announcements, meetings, meeting_requests, parent_messages, parent_rights, users).
 * The admin's org is the one the app sends; every list is computed from the store and every action changes it.
 * Calls that the parent side serves under the same path (threads, replies, quiz analysis) are answered by ParentRoutes.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

import static java.nio.charset.StandardCharsets.UTF_8;
import static server.ParentRoutes.message;
import static server.ParentRoutes.person;

public final class AdminParentRoutes {
    private AdminParentRoutes() { }

    public static void register(Backend b) {
        Store s = b.store;
        String p = "/parent-relation/admin/";

        b.on("POST", p + "org/update", req -> {
            JsonObject org = s.first("organisations", "_id", req.get("orgId"));
            if (org == null) return Backend.status(404, Backend.error("No such organisation"));
            // "parent.onboardingStatus" names the value onboardingStatus inside the organisation's "parent"
            synchronized (s) {
                for (java.util.Map.Entry<String, JsonElement> e : req.json().entrySet()) {
                    if (e.getKey().equals("orgId")) continue;
                    JsonObject at = org;
                    String[] path = e.getKey().split("\\.");
                    for (int i = 0; i < path.length - 1; i++) {
                        if (!at.has(path[i]) || !at.get(path[i]).isJsonObject()) at.add(path[i], new JsonObject());
                        at = at.getAsJsonObject(path[i]);
                    }
                    at.add(path[path.length - 1], e.getValue());
                }
            }
            return Backend.ok(message("Organisation updated"));
        });

        b.on("POST", p + "rights/fetch", req -> {
            JsonObject rights = s.first("parent_rights", "orgId", req.get("orgId"));
            return rights == null ? Backend.status(404, Backend.error("No parent rights for this organisation")) : Backend.ok(rights);
        });
        b.on("POST", p + "rights/update", req -> {
            JsonObject rights = s.first("parent_rights", "orgId", req.get("orgId"));
            if (rights == null) s.insert("parent_rights", req.json());
            else synchronized (s) { req.json().entrySet().forEach(e -> rights.add(e.getKey(), e.getValue())); }
            return Backend.ok(message("Parent features updated"));
        });

        b.on("GET", p + "announcements", req -> ParentRoutes.announcements(s, req));
        b.on("POST", p + "announcement/create", req -> {
            String text = req.get("text");
            if (text == null || text.trim().isEmpty()) return Backend.status(400, Backend.error("Announcement is empty"));
            JsonObject a = new JsonObject();
            a.addProperty("organisationId", req.get("orgId"));
            a.addProperty("isParent", true);
            a.addProperty("priority", false);
            a.addProperty("userId", Store.str(AuthRoutes.sessionUser(s, req), "_id"));
            a.addProperty("content", text);
            a.addProperty("created_at", StudentRoutes.now());
            s.insert("announcements", a);
            return Backend.ok(message("Announcement sent"));
        });

        b.on("GET", p + "parents", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject parent : parents(s, req.get("orgId")))
                for (JsonElement sid : arr(parent, "students")) {
                    JsonObject student = s.first("users", "_id", sid.getAsString());
                    JsonObject o = new JsonObject();
                    o.addProperty("parentId", Store.str(parent, "_id"));
                    o.addProperty("name", Store.str(parent, "name"));
                    o.addProperty("phone", Store.str(parent, "phone"));
                    o.addProperty("studentId", sid.getAsString());
                    o.addProperty("studentName", student == null ? null : Store.str(student, "name"));
                    out.add(o);
                }
            return Backend.ok(out);
        });
        b.on("POST", p + "parent/delete", req -> {
            JsonObject parent = s.first("users", "_id", req.get("parentId"));
            if (parent == null) return Backend.status(404, Backend.error("No such parent"));
            boolean removed;
            synchronized (s) {
                JsonArray students = arr(parent, "students");
                removed = students.remove(new com.google.gson.JsonPrimitive(String.valueOf(req.get("studentId"))));
            }
            return removed ? Backend.ok(message("Parent removed")) : Backend.status(404, Backend.error("Parent is not linked to this student"));
        });

        b.on("GET", p + "students/search", req -> {
            String name = req.get("name") == null ? "" : req.get("name").toLowerCase(Locale.ROOT);
            JsonArray out = new JsonArray();
            for (JsonObject u : s.where("users", u -> "1".equals(Store.str(u, "role"))
                    && arr(u, "organisations").contains(new com.google.gson.JsonPrimitive(String.valueOf(req.get("orgId"))))
                    && Store.str(u, "name") != null && Store.str(u, "name").toLowerCase(Locale.ROOT).contains(name))) {
                JsonObject o = new JsonObject();
                o.addProperty("_id", Store.str(u, "_id"));
                o.addProperty("name", Store.str(u, "name"));
                o.addProperty("phone", Store.str(u, "phone"));
                JsonArray batches = new JsonArray();
                for (JsonElement id : arr(u, "batches")) {
                    JsonObject batch = s.first("batches", "_id", id.getAsString());
                    JsonObject bo = new JsonObject();
                    bo.addProperty("_id", id.getAsString());
                    bo.addProperty("name", batch == null ? null : Store.str(batch, "name"));
                    batches.add(bo);
                }
                o.add("batches", batches);
                out.add(o);
            }
            return Backend.ok(out);
        });

        b.on("GET", p + "meetings/requested", req -> {
            JsonArray out = new JsonArray();
            for (JsonObject r : s.where("meeting_requests", m -> "requested".equals(Store.str(m, "status")))) {
                JsonObject parent = s.first("users", "_id", Store.str(r, "parentId"));
                if (parent == null || !arr(parent, "organisations").contains(new com.google.gson.JsonPrimitive(String.valueOf(req.get("orgId"))))) continue;
                JsonObject o = r.deepCopy();
                o.addProperty("parentName", Store.str(parent, "name"));
                JsonElement sid = arr(parent, "students").size() > 0 ? arr(parent, "students").get(0) : null;
                JsonObject student = sid == null ? null : s.first("users", "_id", sid.getAsString());
                if (student != null) {
                    o.addProperty("studentId", Store.str(student, "_id"));
                    o.addProperty("studentName", Store.str(student, "name"));
                }
                out.add(o);
            }
            return Backend.ok(out);
        });
        b.on("GET", p + "meetings/scheduled", req -> {
            List<JsonObject> list = s.where("meetings", m -> String.valueOf(req.get("orgId")).equals(Store.str(m, "orgId"))
                    && !"cancelled".equals(Store.str(m, "meetingStatus")));
            list.sort((x, y) -> String.valueOf(Store.str(x, "startsAt")).compareTo(String.valueOf(Store.str(y, "startsAt"))));
            return Backend.ok(Store.array(list));
        });
        b.on("POST", p + "meetings/schedule", req -> {
            JsonObject body = req.json();
            JsonObject student = s.first("users", "_id", req.get("studentId"));
            if (student == null) return Backend.status(404, Backend.error("No such student"));
            if (req.get("startTime") == null || req.get("endTime") == null) return Backend.status(400, Backend.error("Pick a time"));
            JsonArray parentIds = new JsonArray();
            List<JsonObject> parents = s.where("users", u -> arr(u, "students").contains(student.get("_id")));
            JsonArray asked = body.has("parentIds") ? body.getAsJsonArray("parentIds") : null;
            for (JsonObject parent : parents) {
                if (asked != null && asked.size() > 0 && !asked.contains(parent.get("_id"))) continue;
                JsonObject o = new JsonObject();
                o.addProperty("parentId", Store.str(parent, "_id"));
                o.addProperty("parentName", Store.str(parent, "name"));
                parentIds.add(o);
            }
            JsonObject m = new JsonObject();
            m.addProperty("orgId", req.get("orgId"));
            m.addProperty("studentId", Store.str(student, "_id"));
            m.addProperty("studentName", Store.str(student, "name"));
            m.add("parentIds", parentIds);
            m.addProperty("meetingStatus", "pending");
            m.addProperty("startsAt", req.get("startTime"));
            m.addProperty("endsAt", req.get("endTime"));
            m.addProperty("meetingNumber", String.valueOf(80000000 + s.all("meetings").size()));
            s.insert("meetings", m);
            if (req.get("meetingId") != null) {
                JsonObject done = new JsonObject();
                done.addProperty("status", "scheduled");
                s.update("meeting_requests", req.get("meetingId"), done);
            }
            return Backend.ok(message("Call scheduled"));
        });
        b.on("POST", p + "meetings/reschedule", req -> {
            if (req.get("startTime") == null || req.get("endTime") == null) return Backend.status(400, Backend.error("Pick a time"));
            JsonObject fields = new JsonObject();
            fields.addProperty("startsAt", req.get("startTime"));
            fields.addProperty("endsAt", req.get("endTime"));
            fields.addProperty("meetingStatus", "pending");
            return s.update("meetings", req.get("meetingId"), fields) == null
                    ? Backend.status(404, Backend.error("No such meeting")) : Backend.ok(message("Call rescheduled"));
        });
        b.on("POST", p + "meetings/cancel", req -> {
            JsonObject fields = new JsonObject();
            fields.addProperty("meetingStatus", "cancelled");
            return s.update("meetings", req.get("meetingId"), fields) == null
                    ? Backend.status(404, Backend.error("No such meeting")) : Backend.ok(message("Call cancelled"));
        });
        b.on("POST", p + "meetings/delete", req -> {
            String id = req.get("meetingId");
            boolean removed = id != null && (s.remove("meetings", id) || s.remove("meeting_requests", id));
            return removed ? Backend.ok(message("Call deleted")) : Backend.status(404, Backend.error("No such call"));
        });

        b.on("POST", p + "askQueries", req -> {
            JsonObject to = s.first("users", "_id", req.get("askedTo"));
            if (to == null) return Backend.status(404, Backend.error("No such parent"));
            JsonObject thread = new JsonObject();
            thread.addProperty("orgId", req.get("orgId"));
            thread.addProperty("kind", "message");
            thread.addProperty("studentId", arr(to, "students").size() > 0 ? arr(to, "students").get(0).getAsString() : null);
            thread.addProperty("message", req.get("message"));
            thread.add("askedBy", person(AuthRoutes.sessionUser(s, req)));
            thread.add("askedTo", person(to));
            thread.add("replies", new JsonArray());
            thread.addProperty("created_at", StudentRoutes.now());
            s.insert("parent_messages", thread);
            JsonObject out = message("Message sent");
            out.add("messageId", thread.get("_id"));
            return Backend.ok(out);
        });
        b.on("GET", p + "remarks/fetch/all", req -> {
            List<JsonObject> list = s.where("parent_messages", m -> "report".equals(Store.str(m, "kind"))
                    && String.valueOf(req.get("orgId")).equals(Store.str(m, "orgId")));
            list.sort((x, y) -> Store.str(y, "created_at").compareTo(Store.str(x, "created_at")));
            JsonArray out = new JsonArray();
            for (JsonObject m : list) {
                JsonObject o = m.deepCopy();
                o.addProperty("replies", arr(m, "replies").size());
                out.add(o);
            }
            return Backend.ok(out);
        });
        b.on("GET", p + "remarks/fetch/details", req -> ParentRoutes.thread(s, req.get("messageId")));
        // The parents sheet of a batch (CSV): a row per student with its registered phone, and up to three parent numbers
        // to fill in; the download manager sends no session. An uploaded sheet links each number's parent to the student.
        b.on("GET", p + "parents/template", req -> {
            StringBuilder csv = new StringBuilder("Student Name,Student Phone,Parent Name,Parent Phone 1,Parent Phone 2,Parent Phone 3\n");
            JsonObject batch = s.first("batches", "_id", req.get("batchId"));
            if (batch == null) return Backend.status(404, Backend.error("No such batch"));
            for (JsonElement id : arr(batch, "students")) {
                JsonObject student = s.first("users", "_id", id.getAsString());
                if (student != null) csv.append(Store.str(student, "name")).append(',').append(Store.str(student, "phone")).append(",,,,\n");
            }
            return new Backend.Response(200, csv.toString());
        });
        b.on("POST", p + "parents/bulk-upload", req -> {
            java.util.Map<String, byte[]> parts = AdminOneRoutes.parts(req);
            JsonObject batch = s.first("batches", "_id", new String(parts.getOrDefault("batchId", new byte[0]), UTF_8));
            if (batch == null) return Backend.status(404, Backend.error("No such batch"));
            String[] rows = new String(parts.getOrDefault("file", new byte[0]), UTF_8).split("\r?\n");
            int linked = 0;
            for (int i = 1; i < rows.length; i++) {
                String[] cells = (rows[i] + ",,,,,").split(",", -1);
                JsonObject student = s.first("users", "phone", cells[1].trim());
                if (student == null || !arr(batch, "students").contains(student.get("_id"))) continue;
                for (int c = 3; c < 6; c++) {
                    if (cells[c].trim().isEmpty()) continue;
                    JsonObject body = new JsonObject();
                    body.addProperty("name", cells[2].trim());
                    body.addProperty("phone", cells[c].trim());
                    body.add("studentId", student.get("_id"));
                    body.addProperty("orgId", new String(parts.getOrDefault("orgId", new byte[0]), UTF_8));
                    if (AdminOneRoutes.linkParent(s, body).status == 200) linked++;
                }
            }
            return linked == 0 ? Backend.status(400, Backend.error("The sheet links no parent"))
                    : Backend.ok(message(linked + " parent" + (linked == 1 ? "" : "s") + " linked"));
        });
        b.on("POST", p + "remarks/send", req -> {
            JsonObject to = s.first("users", "_id", req.get("parentId"));
            if (to == null) return Backend.status(404, Backend.error("No such parent"));
            if (s.first("quizAttempts", "_id", req.get("attemptId")) == null) return Backend.status(404, Backend.error("No such attempt"));
            JsonObject report = new JsonObject();
            report.addProperty("orgId", req.get("orgId"));
            report.addProperty("kind", "report");
            report.addProperty("studentId", req.get("studentId"));
            report.addProperty("quizId", req.get("quizId"));
            report.addProperty("attemptId", req.get("attemptId"));
            report.addProperty("message", req.get("adminRemarks"));
            report.add("askedBy", person(AuthRoutes.sessionUser(s, req)));
            report.add("askedTo", person(to));
            report.add("replies", new JsonArray());
            report.addProperty("created_at", StudentRoutes.now());
            s.insert("parent_messages", report);
            return Backend.ok(message("Report sent"));
        });
    }

    private static List<JsonObject> parents(Store s, String orgId) {
        return s.where("users", u -> "6".equals(Store.str(u, "role"))
                && arr(u, "organisations").contains(new com.google.gson.JsonPrimitive(String.valueOf(orgId))));
    }

    private static JsonArray arr(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            if (o != null) o.add(field, a);
            return a;
        }
        return e.getAsJsonArray();
    }
}
