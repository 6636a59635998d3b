/*
 * Part of the stand-in backend (see Backend): the admin's batches, students, faculty and parents, join requests,
 * attendance, homework, the content and video libraries, doubts, complaints, enquiries, events, feedback and the chat
 * list. Every route needs the session of an admin or faculty member (AuthRoutes.sessionUser) and works on the store:
 * batches hold their students and faculty by user id, the other collections are the ones named in each route.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.dhatim.fastexcel.reader.ReadableWorkbook;
import org.dhatim.fastexcel.reader.Row;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AdminOneRoutes {
    private AdminOneRoutes() {
    }

    private interface Handler {
        Backend.Response handle(Backend.Request req, JsonObject body, JsonObject admin);
    }

    public static void register(Backend b) {
        Store s = b.store;
        s.load("/server/seed-admin1.json");

        // ---- batches
        on(b, "/api/v1/admin/batch/organisation", (req, body, admin) -> {
            JsonArray out = new JsonArray();
            for (JsonObject batch : s.where("batches", "organisation", str(body, "org"))) {
                JsonObject o = copy(batch, "_id", "name", "batchCode", "deletedAt", "instantApprove", "isPublic");
                o.add("courseOffered", courses(batch));
                o.addProperty("users", ids(batch, "students").size());
                out.add(o);
            }
            return Backend.ok(wrap("batches", out));
        });
        on(b, "/api/v1/admin/batch/organisation/v2", (req, body, admin) -> {
            JsonArray out = new JsonArray();
            for (JsonObject batch : s.where("batches", "organisation", str(body, "org"))) {
                JsonObject o = copy(batch, "_id", "name");
                JsonArray offered = new JsonArray();
                for (String id : strings(courses(batch))) {
                    JsonObject course = s.first("courses", "_id", id);
                    if (course != null) offered.add(copy(course, "_id", "name"));
                }
                o.add("courseOffered", offered);
                out.add(o);
            }
            return Backend.ok(wrap("batches", out));
        });
        on(b, "/api/v1/admin/batch/list", (req, body, admin) -> {
            JsonArray out = new JsonArray();
            for (JsonObject batch : s.where("batches", "organisation", str(body, "org"))) {
                out.add(copy(batch, "_id", "name", "deletedAt"));
            }
            return Backend.ok(wrap("batches", out));
        });
        on(b, "/api/v1/admin/batch/faculty", (req, body, admin) -> {
            JsonArray out = new JsonArray();
            for (JsonObject batch : s.where("batches", "organisation", str(body, "orgId"))) {
                if (!ids(batch, "faculty").contains(str(body, "facultyId")) || batch.has("deletedAt")) continue;
                JsonObject o = new JsonObject();
                o.add("id", batch.get("_id"));
                o.add("name", batch.get("name"));
                o.add("users", array(ids(batch, "students")));
                out.add(o);
            }
            return Backend.ok(out);
        });
        on(b, "/api/v1/admin/batch/courses", (req, body, admin) -> {
            JsonArray out = new JsonArray();
            for (JsonObject course : s.where("courses", "organisation", str(body, "org"))) {
                out.add(copy(course, "_id", "name", "logo"));
            }
            return Backend.ok(wrap("courseOffered", out));
        });
        on(b, "/api/v1/admin/batch/students", (req, body, admin) -> members(s, body, "students"));
        on(b, "/api/v1/admin/batch/faculty/members", (req, body, admin) -> members(s, body, "faculty"));
        on(b, "/api/v1/admin/batch/pending", (req, body, admin) -> {
            String status = "true".equals(str(body, "pending")) ? "pending" : "rejected";
            JsonArray users = new JsonArray();
            for (JsonObject request : s.where("joinRequests", r -> str(body, "batchId").equals(str(r, "batchId"))
                    && status.equals(str(r, "status")))) {
                JsonObject user = s.first("users", "_id", str(request, "userId"));
                if (user != null) users.add(member(user, str(request, "orgId"), true));
            }
            return Backend.ok(wrap("users", users));
        });
        on(b, "/api/v1/admin/batch/pending/{action}", (req, body, admin) -> {
            String action = req.get("action");
            int changed = 0;
            for (String userId : strings(body.getAsJsonArray("ids"))) {
                for (JsonObject request : s.where("joinRequests", "userId", userId)) {
                    if ("approve".equals(action)) {
                        JsonObject batch = s.first("batches", "_id", str(request, "batchId"));
                        if (batch != null) addTo(batch, "students", userId);
                        s.remove("joinRequests", str(request, "_id"));
                    } else {
                        request.addProperty("status", "reject".equals(action) ? "rejected" : "pending");
                    }
                    changed++;
                }
            }
            if (changed == 0) return notFound("request");
            return Backend.ok(message("approve".equals(action) ? "Students approved" : "reject".equals(action)
                    ? "Students rejected" : "Students restored"));
        });
        on(b, "/api/v1/admin/batch/student/add", (req, body, admin) -> addUser(s, body, "1", "students", false));
        on(b, "/api/v1/admin/batch/student/add/email", (req, body, admin) -> addUser(s, body, "1", "students", true));
        on(b, "/api/v1/admin/batch/faculty/add", (req, body, admin) -> addUser(s, facultyBody(body), "3", "faculty", false));
        on(b, "/api/v1/admin/batch/faculty/add/email", (req, body, admin) -> addUser(s, facultyBody(body), "3", "faculty", true));
        on(b, "/api/v1/admin/batch/parent/add", (req, body, admin) -> linkParent(s, body));
        on(b, "/api/v1/admin/batch/announcement", (req, body, admin) -> {
            JsonObject event = new JsonObject();
            event.add("title", body.get("eventDateTitle"));
            event.add("description", body.get("eventDescription"));
            event.add("scheduleStart", body.get("scheduleStartTime"));
            event.add("scheduleEnd", body.get("scheduleEndTime"));
            event.add("batches", body.get("eventBatches"));
            event.add("organisation", body.get("organizationId"));
            event.addProperty("type", "Announcements");
            s.insert("events", event);
            return Backend.ok(message("Announcement created"));
        });
        on(b, "/api/v1/admin/batch/clone", (req, body, admin) -> {
            JsonObject source = s.first("batches", "_id", str(body, "batch_id"));
            if (source == null) return notFound("batch");
            if (str(body, "title").isBlank()) return invalid("Enter the batch name");
            JsonObject clone = source.deepCopy();
            clone.remove("_id");
            clone.remove("deletedAt");
            clone.addProperty("name", str(body, "title"));
            s.insert("batches", clone);
            return Backend.ok(batchAction("Batch cloned", clone));
        });
        on(b, "/api/v1/admin/batch/delete", (req, body, admin) -> {
            for (String id : strings(body.getAsJsonArray("ids"))) {
                JsonObject batch = s.first("batches", "_id", id);
                if (batch == null) return notFound("batch");
                batch.addProperty("deletedAt", StudentRoutes.now());
            }
            return Backend.ok(message("Batch deleted"));
        });
        on(b, "/api/v1/admin/batch/restore", (req, body, admin) -> {
            for (String id : strings(body.getAsJsonArray("ids"))) {
                JsonObject batch = s.first("batches", "_id", id);
                if (batch != null) batch.remove("deletedAt");
            }
            return Backend.ok(message("Batch restored"));
        });
        on(b, "/api/v1/admin/batch/add", (req, body, admin) -> {
            if (str(body, "name").isBlank()) return invalid("Enter the batch name");
            JsonObject batch = new JsonObject();
            batch.add("name", body.get("name"));
            batch.add("organisation", body.get("org"));
            batch.add("courses", body.has("courseOffered") ? body.get("courseOffered") : new JsonArray());
            batch.add("isPublic", body.get("isPublic"));
            batch.add("instantApprove", body.get("instantApprove"));
            batch.addProperty("batchCode", "B" + (s.all("batches").size() + 1));
            batch.add("students", new JsonArray());
            batch.add("faculty", new JsonArray());
            s.insert("batches", batch);
            return Backend.ok(batchAction("Batch created", batch));
        });
        on(b, "/api/v1/admin/batch/update", (req, body, admin) -> {
            JsonObject fields = new JsonObject();
            for (String f : new String[]{"name", "isPublic", "instantApprove"}) if (body.has(f)) fields.add(f, body.get(f));
            if (body.has("courseOffered")) fields.add("courses", body.get("courseOffered"));
            return updated(s, "batches", str(body, "_id"), fields, "batch", "Batch updated");
        });
        on(b, "/api/v1/admin/batch/student/password", (req, body, admin) -> {
            if (str(body, "password").length() < 6) return invalid("The password needs 6 characters or more");
            for (String id : strings(body.getAsJsonArray("ids"))) {
                JsonObject fields = new JsonObject();
                fields.add("password", body.get("password"));
                if (s.update("users", id, fields) == null) return notFound("user");
            }
            return Backend.ok(message("Password changed"));
        });
        on(b, "/api/v1/admin/batch/student/delete", (req, body, admin) -> {
            for (String id : strings(body.getAsJsonArray("ids"))) {
                for (JsonObject batch : s.all("batches")) {
                    removeFrom(batch, "students", id);
                    removeFrom(batch, "faculty", id);
                }
                s.remove("users", id);
            }
            return Backend.ok(message("User deleted"));
        });
        on(b, "/api/v1/admin/batch/student/notify", (req, body, admin) -> {
            if (str(body, "message").isBlank()) return invalid("Enter a message");
            notify(s, str(body, "org"), str(body, "studentId"), "Message from " + str(admin, "name"), str(body, "message"), admin);
            return Backend.ok(message("Notification sent"));
        });
        on(b, "/api/v1/admin/batch/student/message", (req, body, admin) -> {
            if (str(body, "message").isBlank()) return invalid("Enter a message");
            text(s, strings(body.getAsJsonArray(body.has("phones") ? "phones" : "numbers")), body.get("message"));
            return Backend.ok(message("Message sent"));
        });
        on(b, "/api/v1/admin/batch/student/profile", (req, body, admin) -> {
            JsonObject user = s.first("users", "_id", str(body, "id"));
            if (user == null) return notFound("user");
            JsonObject out = copy(user, "name", "phone");
            out.add("id", user.get("_id"));
            JsonObject extras = user.has("extras") ? user.getAsJsonObject("extras").deepCopy() : new JsonObject();
            if (!extras.has("email") && user.has("email")) extras.add("email", user.get("email"));
            out.add("extras", extras);
            return Backend.ok(out);
        });
        on(b, "/api/v1/admin/batch/student/profile/update", (req, body, admin) -> {
            if (str(body, "name").isBlank()) return invalid("Enter the name");
            JsonObject fields = copy(body, "name", "phone", "extras");
            return updated(s, "users", str(body, "targetUserId"), fields, "user", "Profile updated");
        });
        on(b, "/api/v1/admin/batch/student/batches", (req, body, admin) -> {
            List<String> chosen = strings(body.getAsJsonArray("batchIds"));
            for (JsonObject batch : s.where("batches", "organisation", str(body, "org"))) {
                if (chosen.contains(str(batch, "_id"))) addTo(batch, "students", str(body, "studentId"));
                else removeFrom(batch, "students", str(body, "studentId"));
            }
            return Backend.ok(message("Batches updated"));
        });
        // Students of an Excel sheet (.xlsx) join the batch: its first row names the columns (Name, and Phone or
        // Email, as the one-by-one form asks), each row after it is a student, added as that form adds one.
        on(b, "/api/v1/admin/batch/student/excel", (req, body, admin) -> {
            Map<String, byte[]> parts = parts(req);
            JsonObject batch = s.first("batches", "_id", new String(parts.getOrDefault("batchId", new byte[0]), StandardCharsets.UTF_8));
            if (batch == null) return notFound("batch");
            List<Row> rows;
            try (ReadableWorkbook book = new ReadableWorkbook(new ByteArrayInputStream(parts.getOrDefault("file", new byte[0])))) {
                rows = book.getFirstSheet().read();
            } catch (IOException | RuntimeException notAWorkbook) {
                return invalid("Upload the Excel sheet (.xlsx)");
            }
            int name = -1, phone = -1, email = -1;
            for (int i = 0; !rows.isEmpty() && i < rows.get(0).getCellCount(); i++) {
                String title = cell(rows.get(0), i).toLowerCase();
                if (title.contains("mail")) email = i;
                else if (title.contains("phone") || title.contains("mobile")) phone = i;
                else if (title.contains("name") && name < 0) name = i;
            }
            if (name < 0 || (phone < 0 && email < 0)) {
                return invalid("The sheet needs a Name column and a Phone or Email column");
            }
            int added = 0;
            String refused = "The sheet holds no student";
            for (Row row : rows.subList(1, rows.size())) {
                if (String.join("", cell(row, name), cell(row, phone), cell(row, email)).isEmpty()) continue;
                JsonObject student = new JsonObject();
                student.add("batchId", batch.get("_id"));
                student.addProperty("name", cell(row, name));
                student.addProperty("phone", cell(row, phone));
                student.addProperty("email", cell(row, email));
                boolean byEmail = cell(row, phone).isEmpty();
                student.addProperty("rollNumber", byEmail ? cell(row, email) : cell(row, phone));
                Backend.Response answer = addUser(s, student, "1", "students", byEmail);
                if (answer.status == 200) added++;
                else refused = "Row " + row.getRowNum() + ": " + Backend.GSON.fromJson(answer.body, JsonObject.class).get("message").getAsString();
            }
            return added == 0 ? invalid(refused) : Backend.ok(message(added + " students added"));
        });
        // Any signed-in user uploads (staff files, a student's homework answer or doubt image); the bytes are kept and
        // served at the url handed back
        b.on("POST", "/api/v1/upload", req -> {
            if (AuthRoutes.sessionUser(s, req) == null) return Backend.status(401, Backend.error("Please log in again"));
            Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(req.body == null ? "" : req.body);
            if (!m.find()) return invalid("No file");
            JsonObject file = new JsonObject();
            file.addProperty("name", m.group(1));
            file.addProperty("data", Base64.getEncoder().encodeToString(parts(req).getOrDefault("file", new byte[0])));
            s.insert("uploads", file);
            JsonObject out = message("File uploaded");
            out.addProperty("url", b.url() + "files/" + Store.str(file, "_id") + "/"
                    + java.net.URLEncoder.encode(m.group(1), StandardCharsets.UTF_8).replace("+", "%20"));
            return Backend.ok(out);
        });
        b.on("GET", "/files/{id}/{name}", req -> {
            JsonObject file = s.first("uploads", "_id", req.get("id"));
            if (file == null || !req.get("name").equals(str(file, "name"))) return notFound("file");
            // A seeded document holds the texts of its pages, served as a PDF of one page each
            if (file.has("pages"))
                return Backend.Response.file(StudentHomeRoutes.pdf(file.getAsJsonArray("pages")).getBytes(StandardCharsets.ISO_8859_1), "application/pdf");
            String type = java.net.URLConnection.guessContentTypeFromName(req.get("name"));
            return Backend.Response.file(Base64.getDecoder().decode(str(file, "data")), type == null ? "application/octet-stream" : type);
        });
        // A push notice to devices (the chat's new-message notice, from any signed-in user), kept for the push service
        b.on("POST", "/api/v1/notifications/push", req -> {
            if (AuthRoutes.sessionUser(s, req) == null) return Backend.status(401, Backend.error("Please log in again"));
            s.insert("pushes", req.json());
            return Backend.ok(message("Notification sent"));
        });
        on(b, "/api/v1/admin/chat/users", (req, body, admin) -> {
            JsonArray out = new JsonArray();
            for (JsonObject user : s.where("users", u -> "1".equals(str(u, "role")) && ids(u, "organisations").contains(str(body, "orgId")))) {
                JsonObject o = copy(user, "_id", "name", "avatar");
                JsonObject push = s.first("pushTokens", "userId", str(user, "_id")); // the token the student's app stored
                if (push != null) o.add("token", push.get("token"));
                out.add(o);
            }
            return Backend.ok(out);
        });

        // ---- attendance: one record a batch and day holding each student's mark in userDetails (read by every side, see attendanceOf)
        on(b, "/api/v1/admin/attendance/fetch", (req, body, admin) -> {
            String day = str(body, "from").length() >= 10 ? str(body, "from").substring(0, 10) : str(body, "from");
            JsonArray out = new JsonArray();
            for (JsonObject record : s.where("attendance", a -> str(body, "batchId").equals(str(a, "batchId"))
                    && str(a, "date").startsWith(day))) {
                out.add(record);
            }
            return Backend.ok(out);
        });
        on(b, "/api/v1/admin/attendance/store", (req, body, admin) -> {
            String day = str(body, "date").length() >= 10 ? str(body, "date").substring(0, 10) : str(body, "date");
            if (!s.where("attendance", a -> str(body, "batchId").equals(str(a, "batchId"))
                    && str(a, "date").startsWith(day)).isEmpty()) {
                return Backend.status(409, Backend.error("Attendance is already marked for this date"));
            }
            JsonObject record = copy(body, "batchId", "date", "orgId");
            JsonArray details = new JsonArray();
            for (JsonElement e : body.getAsJsonArray("userDetails")) {
                JsonObject d = copy(e.getAsJsonObject(), "userId", "name", "present");
                d.addProperty("_id", "att-" + Store.str(d, "userId") + "-" + day + "-" + str(body, "batchId"));
                details.add(d);
            }
            record.add("userDetails", details);
            s.insert("attendance", record);
            return Backend.ok(message("Attendance marked"));
        });
        on(b, "/api/v1/admin/attendance/update", (req, body, admin) -> {
            List<String> wanted = strings(body.getAsJsonArray("ids"));
            int changed = 0;
            for (JsonObject record : s.all("attendance")) {
                for (JsonElement e : record.getAsJsonArray("userDetails")) {
                    if (wanted.contains(Store.str(e.getAsJsonObject(), "_id"))) {
                        e.getAsJsonObject().add("present", body.get("present"));
                        changed++;
                    }
                }
            }
            return changed == 0 ? notFound("attendance") : Backend.ok(message("Attendance updated"));
        });

        // ---- content library
        on(b, "/api/v1/admin/content/folders", (req, body, admin) -> {
            JsonArray out = new JsonArray();
            for (JsonObject folder : s.where("contentFolders", f -> ids(f, "batches").contains(str(body, "batchId")))) {
                JsonObject o = new JsonObject();
                o.add("folderId", folder.get("_id"));
                o.add("name", folder.get("name"));
                o.addProperty("files", s.where("contentFiles", "folderId", Store.str(folder, "_id")).size());
                o.addProperty("subFolder", s.where("contentFiles", "parentFolderId", Store.str(folder, "_id")).size());
                o.add("batches", batchRefs(s, ids(folder, "batches")));
                out.add(o);
            }
            return Backend.ok(out);
        });
        on(b, "/api/v1/admin/content/folder/store", (req, body, admin) -> {
            if (str(body, "name").isBlank()) return invalid("Enter the folder name");
            JsonObject folder = copy(body, "name", "orgId");
            folder.add("batches", new JsonArray());
            s.insert("contentFolders", folder);
            return Backend.ok(batchAction("Folder created", folder));
        });
        on(b, "/api/v1/admin/content/folder/update", (req, body, admin) -> {
            JsonObject fields = copy(body, "name");
            fields.add("batches", body.get("batchIds"));
            return updated(s, "contentFolders", str(body, "contentFolderId"), fields, "folder", "Folder updated");
        });
        on(b, "/api/v1/admin/content/folder/delete", (req, body, admin) -> {
            String id = str(body, "id");
            if (!s.remove("contentFolders", id)) return notFound("folder");
            for (JsonObject f : s.where("contentFiles", e -> id.equals(str(e, "folderId")))) s.remove("contentFiles", Store.str(f, "_id"));
            return Backend.ok(message("Folder deleted"));
        });
        on(b, "/api/v1/admin/content/subfolder/{action}", (req, body, admin) -> {
            if (str(body, "name").isBlank()) return invalid("Enter the folder name");
            if ("add".equals(req.get("action"))) {
                JsonObject folder = copy(body, "name", "parentFolderId");
                folder.add("folderId", body.get("parentFolderId"));
                s.insert("contentFiles", folder);
                return Backend.ok(message("Folder created"));
            }
            return updated(s, "contentFiles", str(body, "folderId"), copy(body, "name"), "folder", "Folder updated");
        });
        on(b, "/api/v1/admin/content/files", (req, body, admin) -> {
            JsonArray out = new JsonArray();
            for (JsonObject f : s.where("contentFiles", "folderId", str(body, "folderId"))) out.add(f);
            return Backend.ok(out);
        });
        on(b, "/api/v1/admin/content/file/{action}", (req, body, admin) -> {
            switch (req.get("action")) {
                case "add":
                    if (str(body, "url").isBlank()) return invalid("Upload the file first");
                    s.insert("contentFiles", copy(body, "folderId", "name", "url", "contentType", "downloadable"));
                    return Backend.ok(message("File uploaded"));
                case "update":
                    return updated(s, "contentFiles", str(body, "id"), copy(body, "name"), "file", "File renamed");
                default:
                    String id = str(body, "id");
                    if (!s.remove("contentFiles", id)) return notFound("file");
                    for (JsonObject f : s.where("contentFiles", e -> id.equals(str(e, "folderId")))) s.remove("contentFiles", Store.str(f, "_id"));
                    return Backend.ok(message("Deleted"));
            }
        });

        // ---- video library
        on(b, "/api/v1/admin/video/classes", (req, body, admin) -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : s.where("videoClasses", c -> ids(c, "batchIds").contains(str(body, "batchID")))) {
                JsonObject o = copy(c, "_id", "name", "description");
                o.add("batches", batchRefs(s, ids(c, "batchIds")));
                out.add(o);
            }
            return Backend.ok(out);
        });
        on(b, "/api/v1/admin/video/class/create", (req, body, admin) -> {
            if (str(body, "name").isBlank()) return invalid("Enter the class name");
            JsonObject c = copy(body, "name", "batchIds", "orgId", "description");
            s.insert("videoClasses", c);
            return Backend.ok(batchAction("Class created", c));
        });
        on(b, "/api/v1/admin/video/class/update", (req, body, admin) ->
                updated(s, "videoClasses", str(body, "classId"), copy(body, "name", "batchIds"), "class", "Class updated"));
        on(b, "/api/v1/admin/video/class/delete", (req, body, admin) -> removed(s, "videoClasses", str(body, "classID"), "class", "Class deleted"));
        on(b, "/api/v1/admin/video/sections", (req, body, admin) -> {
            JsonArray out = new JsonArray();
            for (JsonObject sec : s.where("videoSections", "classId", str(body, "classId"))) out.add(copy(sec, "_id", "name"));
            return Backend.ok(out);
        });
        on(b, "/api/v1/admin/video/section/create", (req, body, admin) -> {
            if (str(body, "name").isBlank()) return invalid("Enter the section name");
            JsonObject sec = copy(body, "classId", "name", "desc");
            s.insert("videoSections", sec);
            return Backend.ok(batchAction("Section created", sec));
        });
        on(b, "/api/v1/admin/video/section/update", (req, body, admin) ->
                updated(s, "videoSections", str(body, "videoDetailsId"), copy(body, "name"), "section", "Section renamed"));
        on(b, "/api/v1/admin/video/section/delete", (req, body, admin) -> removed(s, "videoSections", str(body, "videoDetailsId"), "section", "Section deleted"));
        on(b, "/api/v1/admin/video/lectures", (req, body, admin) -> {
            JsonArray out = new JsonArray();
            for (JsonObject l : s.where("lectures", "sectionId", str(body, "sectionId"))) {
                JsonObject o = copy(l, "name", "duration", "created_at", "videoUrl");
                o.add("id", l.get("_id"));
                out.add(o);
            }
            return Backend.ok(out);
        });
        on(b, "/api/v1/admin/video/lecture/create", (req, body, admin) -> {
            if (str(body, "youtubeLink").isBlank()) return invalid("Enter the video link");
            JsonObject l = new JsonObject();
            l.add("sectionId", body.get("sectionId"));
            l.add("classId", body.get("classId"));
            l.add("name", body.get("title"));
            l.add("duration", body.get("duration"));
            l.add("videoUrl", body.get("youtubeLink"));
            l.addProperty("created_at", StudentRoutes.now());
            s.insert("lectures", l);
            return Backend.ok(message("Lecture added"));
        });
        on(b, "/api/v1/admin/video/lecture/update", (req, body, admin) ->
                updated(s, "lectures", str(body, "id"), copy(body, "name"), "lecture", "Lecture renamed"));
        on(b, "/api/v1/admin/video/lecture/delete", (req, body, admin) -> removed(s, "lectures", str(body, "id"), "lecture", "Lecture deleted"));
        on(b, "/api/v1/admin/video/lecture/log", (req, body, admin) -> {
            JsonArray out = new JsonArray();
            for (JsonObject v : s.where("lectureViews", "lectureId", str(body, "lectureId"))) {
                JsonObject user = s.first("users", "_id", str(v, "userId"));
                JsonObject o = new JsonObject();
                o.add("visitBy", user == null ? new JsonObject() : copy(user, "name"));
                o.add("count", v.get("count"));
                out.add(o);
            }
            return Backend.ok(out);
        });

        // The video data service the lecture form asks for a video's title, description, duration and thumbnail
        b.on("GET", "/youtube/v3/videos", req -> {
            JsonArray items = new JsonArray();
            // The stub looks up the whole id parameter as a single record and ignores part and
            // key, unlike the YouTube Data API, where id takes a comma-separated list of video
            // ids, part chooses which sections of each video come back, and a request without an
            // API key or OAuth token is refused. Here a list such as "a,b" therefore finds
            // nothing, and a found video always carries both snippet and contentDetails, whatever
            // part asks for.
            JsonObject video = s.first("youtubeVideos", "_id", req.get("id") == null ? "" : req.get("id"));
            if (video != null) {
                JsonObject item = new JsonObject();
                item.add("id", video.get("_id"));
                item.add("snippet", video.get("snippet"));
                item.add("contentDetails", video.get("contentDetails"));
                items.add(item);
            }
            return Backend.ok(wrap("items", items));
        });

        // ---- complaints, enquiries, events, feedback
        on(b, "/api/v1/admin/complaints", (req, body, admin) -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : s.where("complaints", "orgId", str(body, "orgId"))) {
                JsonObject o = copy(c, "body", "anonymous", "replies");
                o.add("id", c.get("_id"));
                JsonObject student = s.first("users", "_id", str(c, "userId"));
                o.addProperty("name", str(student, "name"));
                out.add(o);
            }
            return Backend.ok(out);
        });
        on(b, "/api/v1/admin/complaints/reply", (req, body, admin) -> {
            JsonObject complaint = s.first("complaints", "_id", str(body, "complaintId"));
            if (complaint == null) return notFound("complaint");
            if (str(body, "body").isBlank()) return invalid("Write a reply");
            JsonObject reply = new JsonObject();
            reply.add("body", body.get("body"));
            JsonArray replies = new JsonArray();
            replies.add(reply); // one reply a complaint, as the reply sheet and the student's list show it: an edit replaces it
            complaint.add("replies", replies);
            return Backend.ok(wrap("messages", new JsonPrimitive("Reply sent")));
        });
        on(b, "/api/v1/admin/enquiry/list", (req, body, admin) -> {
            JsonArray out = new JsonArray();
            for (JsonObject e : s.where("enquiries", "org", str(body, "org"))) out.add(e);
            return Backend.ok(out);
        });
        on(b, "/api/v1/admin/enquiry/store", (req, body, admin) -> {
            JsonObject details = body.has("details") && body.get("details").isJsonObject() ? body.getAsJsonObject("details") : new JsonObject();
            if (str(details, "name").isBlank() || str(details, "phone").isBlank()) {
                return invalid("Enter the name and phone number");
            }
            JsonObject e = copy(body, "enquiryType", "comments", "enquiry", "org", "status");
            JsonObject d = details.deepCopy();
            JsonObject course = s.first("courses", "_id", str(details, "course"));
            if (course == null) course = s.first("courses", "name", str(details, "course"));
            if (course != null) d.add("course", copy(course, "_id", "name"));
            else d.remove("course");
            e.add("details", d);
            s.insert("enquiries", e);
            JsonObject out = message("Enquiry added");
            out.add("_id", e.get("_id"));
            return Backend.ok(out);
        });
        on(b, "/api/v1/admin/enquiry/delete", (req, body, admin) -> {
            for (String id : strings(body.getAsJsonArray("ids"))) {
                if (!s.remove("enquiries", id)) return notFound("enquiry");
            }
            return Backend.ok(message("Enquiry deleted"));
        });
        on(b, "/api/v1/admin/enquiry/sms", (req, body, admin) -> {
            if (str(body, "message").isBlank()) return invalid("Enter a message");
            text(s, strings(body.getAsJsonArray("numbers")), body.get("message"));
            return Backend.ok(message("Message sent"));
        });
        on(b, "/api/v1/admin/events/list", (req, body, admin) -> {
            JsonArray out = new JsonArray();
            for (JsonObject e : s.where("events", "organisation", str(body, "orgId"))) {
                out.add(copy(e, "_id", "title", "description", "scheduleStart", "scheduleEnd", "descriptionLink"));
            }
            return Backend.ok(out);
        });
        on(b, "/api/v1/admin/events/create", (req, body, admin) -> {
            if (str(body, "scheduleEnd").compareTo(str(body, "scheduleStart")) < 0) {
                return invalid("The event cannot end before it starts");
            }
            JsonObject e = copy(body, "title", "description", "scheduleStart", "scheduleEnd", "descriptionLink", "batches",
                    "type", "isRecurring", "frequency", "recurType", "noOfTimes");
            e.add("organisation", body.get("orgId"));
            s.insert("events", e);
            return Backend.ok(message("Event created"));
        });
        on(b, "/api/v1/admin/events/delete", (req, body, admin) -> removed(s, "events", str(body, "eventId"), "event", "Event deleted"));
        on(b, "/api/v1/admin/feedback/v2", (req, body, admin) -> {
            boolean answered = !s.where("feedbackResponses", "userId", Store.str(admin, "_id")).isEmpty();
            JsonArray questions = new JsonArray();
            if (!answered) for (JsonObject q : s.all("feedbackQuestions")) questions.add(copy(q, "index", "type", "question", "answer"));
            return Backend.ok(wrap("questions", questions));
        });
        on(b, "/api/v1/admin/feedback/v2/store", (req, body, admin) -> {
            JsonObject r = copy(body, "orgId", "responses");
            r.add("userId", admin.get("_id"));
            s.insert("feedbackResponses", r);
            return Backend.ok(wrap("messages", new JsonPrimitive("Thank you for your feedback")));
        });
        on(b, "/api/v1/admin/feedback/store", (req, body, admin) -> {
            JsonObject r = copy(body, "orgId");
            r.add("userId", admin.get("_id"));
            s.insert("feedbackResponses", r);
            return Backend.ok(wrap("messages", new JsonPrimitive("Feedback stored")));
        });

        // ---- doubts: the students' doubts and the "solutions" rows of LearningRoutes, with its details and answer
        on(b, "/api/v1/admin/doubts", (req, body, admin) -> {
            JsonArray out = new JsonArray();
            for (JsonObject d : s.where("doubts", "orgId", str(body, "orgId"))) {
                JsonObject chapter = s.first("chapters", "_id", str(d, "chapter"));
                if (!str(body, "subjectId").isBlank() && !str(body, "subjectId").equals(str(d, "subject"))) continue;
                if (!str(body, "chapter").isBlank() && !str(body, "chapter").equals(str(chapter, "name"))) continue;
                if (!LearningRoutes.ofAnswerType(s, d, str(body, "answerType"))) continue;
                JsonObject o = copy(d, "_id", "description", "created_at");
                JsonObject asker = s.first("users", "_id", str(d, "askedBy"));
                o.addProperty("askedBy", asker == null ? "" : Store.str(asker, "name"));
                JsonObject subject = s.first("subjects", "_id", str(d, "subject"));
                o.addProperty("subject", subject == null ? "" : Store.str(subject, "name"));
                o.addProperty("chapter", str(chapter, "name"));
                o.addProperty("answers", LearningRoutes.answers(s, d).size());
                out.add(o);
            }
            return Backend.ok(out);
        });
        on(b, "/api/v1/admin/doubts/details", (req, body, admin) -> LearningRoutes.details(s, str(body, "doubtId"), admin));
        on(b, "/api/v1/admin/doubts/answer", (req, body, admin) -> LearningRoutes.answer(s, body, admin));
        on(b, "/api/v1/admin/doubts/subjects", (req, body, admin) -> {
            JsonArray out = new JsonArray();
            for (JsonObject sub : s.all("subjects")) {
                out.add(idName(sub));
            }
            return Backend.ok(out);
        });
        on(b, "/api/v1/admin/doubts/chapters", (req, body, admin) -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : s.where("chapters", "subject", str(body, "subjectId"))) {
                out.add(idName(c));
            }
            return Backend.ok(out);
        });

        // ---- homework: assignments keyed by batchIds, one submission a student and assignment (studentId, assignmentId)
        // with its files and, once evaluated, its marks and remarks; the student's and parent's routes read the same records
        on(b, "/api/v1/admin/assignment/list", (req, body, admin) -> {
            String now = StudentRoutes.now();
            JsonArray ongoing = new JsonArray(), upcoming = new JsonArray(), completed = new JsonArray();
            for (JsonObject a : s.where("assignments", x -> ids(x, "batchIds").contains(str(body, "batchId")))) {
                JsonObject o = copy(a, "_id", "title", "description", "startDate", "endDate", "marks");
                if (str(a, "startDate").compareTo(now) > 0) upcoming.add(o);
                else if (str(a, "endDate").compareTo(now) < 0) completed.add(o);
                else ongoing.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("ongoing", ongoing);
            out.add("upcoming", upcoming);
            out.add("completed", completed);
            return Backend.ok(out);
        });
        on(b, "/api/v1/admin/assignment/details", (req, body, admin) -> {
            JsonObject a = s.first("assignments", "_id", str(body, "assignmentId"));
            if (a == null) return notFound("homework");
            JsonObject o = copy(a, "_id", "title", "description", "startDate", "endDate", "marks", "attachements");
            o.add("batches", batchRefs(s, ids(a, "batchIds")));
            return Backend.ok(o);
        });
        on(b, "/api/v1/admin/assignment/submissions", (req, body, admin) -> {
            JsonArray out = new JsonArray();
            for (JsonObject sub : handedIn(s, str(body, "assignmentId"))) {
                JsonObject o = copy(sub, "_id", "marks", "remarks", "evaluated", "created_at");
                JsonObject homework = s.first("assignments", "_id", str(body, "assignmentId"));
                if (homework != null && homework.has("marks")) o.add("assignmentTotalMarks", homework.get("marks"));
                JsonObject student = s.first("users", "_id", str(sub, "studentId"));
                JsonObject user = new JsonObject();
                user.add("id", sub.get("studentId"));
                if (student != null) user.add("name", student.get("name"));
                o.add("user", user);
                out.add(o);
            }
            return Backend.ok(out);
        });
        on(b, "/api/v1/admin/assignment/submission", (req, body, admin) -> {
            JsonArray out = new JsonArray();
            for (JsonObject sub : s.where("submissions", x -> str(body, "submissionId").equals(str(x, "_id"))
                    && str(body, "studentId").equals(str(x, "studentId")))) {
                out.add(copy(sub, "_id", "attachements"));
            }
            return Backend.ok(out);
        });
        on(b, "/api/v1/admin/assignment/evaluate", (req, body, admin) -> {
            JsonObject sub = s.first("submissions", "_id", str(body, "submissionId"));
            if (sub == null) return notFound("submission");
            JsonObject a = s.first("assignments", "_id", str(sub, "assignmentId"));
            double marks = body.get("marks").getAsDouble();
            if (marks < 0 || (a != null && a.has("marks") && marks > a.get("marks").getAsDouble())) {
                return invalid("Marks are out of range");
            }
            JsonObject fields = copy(body, "marks", "remarks");
            fields.addProperty("evaluated", true);
            s.update("submissions", str(body, "submissionId"), fields);
            return Backend.ok(message("Evaluated"));
        });
        on(b, "/api/v1/admin/assignment/delete", (req, body, admin) -> removed(s, "assignments", str(body, "assignmentId"), "homework", "Homework deleted"));
        on(b, "/api/v1/admin/assignment/save", (req, body, admin) -> {
            if (str(body, "title").isBlank()) return invalid("Enter the title");
            if (str(body, "endDate").compareTo(str(body, "startDate")) < 0) {
                return invalid("The end date cannot be before the start date");
            }
            JsonObject fields = copy(body, "title", "description", "startDate", "endDate", "marks", "batchIds", "orgId");
            if (!str(body, "assignmentId").isBlank()) {
                return updated(s, "assignments", str(body, "assignmentId"), fields, "homework", "Homework updated");
            }
            s.insert("assignments", fields);
            return Backend.ok(batchAction("Homework created", fields));
        });
        // Homework reminders: to one student, or to every student of the homework's batches
        on(b, "/api/v1/notifications/individual", (req, body, admin) -> {
            JsonObject a = s.first("assignments", "_id", str(body, "assignmentId"));
            if (a == null) return notFound("homework");
            remind(s, a, str(body, "orgId"), str(body, "studentId"), admin);
            return Backend.ok(message("Student notified"));
        });
        on(b, "/api/v1/notifications/all", (req, body, admin) -> {
            JsonObject a = s.first("assignments", "_id", str(body, "assignmentId"));
            if (a == null) return notFound("homework");
            List<String> students = new ArrayList<>();
            for (String batchId : ids(a, "batchIds")) {
                JsonObject batch = s.first("batches", "_id", batchId);
                if (batch != null) for (String id : ids(batch, "students")) if (!students.contains(id)) students.add(id);
            }
            for (String id : students) remind(s, a, str(body, "orgId"), id, admin);
            return Backend.ok(message("Students notified"));
        });
        on(b, "/api/v1/admin/assignment/report", (req, body, admin) -> s.first("assignments", "_id", str(body, "assignmentId")) == null
                ? notFound("homework")
                : Backend.ok(message(b.url() + "api/v1/admin/assignment/report/" + str(body, "assignmentId") + ".csv")));
        // The report itself, built from the submissions when it is fetched (the download manager sends no session)
        b.on("GET", "/api/v1/admin/assignment/report/{id}.csv", req -> {
            StringBuilder csv = new StringBuilder("Student,Submitted,Evaluated,Marks,Remarks\n");
            for (JsonObject sub : handedIn(s, req.get("id"))) {
                JsonObject student = s.first("users", "_id", str(sub, "studentId"));
                csv.append(student == null ? str(sub, "studentId") : str(student, "name")).append(',')
                        .append(str(sub, "created_at")).append(',').append(str(sub, "evaluated")).append(',')
                        .append(str(sub, "marks")).append(',').append(str(sub, "remarks").replace(',', ' ')).append('\n');
            }
            return new Backend.Response(200, csv.toString());
        });

        // ---- devices users are signed in on, and the institute's device limit
        on(b, "/api/v1/admin/devices/batch", (req, body, admin) -> {
            JsonObject batch = s.first("batches", "_id", str(body, "batchId"));
            if (batch == null) return notFound("batch");
            JsonArray out = new JsonArray();
            for (String id : ids(batch, "students")) {
                JsonObject user = s.first("users", "_id", id);
                if (user == null) continue;
                JsonObject o = copy(user, "_id", "name", "phone");
                o.add("response", devices(s, id));
                o.addProperty("isExpanded", false);
                out.add(o);
            }
            return Backend.ok(out);
        });
        on(b, "/api/v1/admin/devices/user", (req, body, admin) -> Backend.ok(devices(s, str(body, "userId"))));
        on(b, "/api/v1/admin/devices/remove", (req, body, admin) -> {
            JsonObject device = s.first("devices", "_id", str(body, "deviceId"));
            if (device == null || !str(device, "userId").equals(str(body, "userId"))) {
                return notFound("device");
            }
            s.remove("devices", str(body, "deviceId"));
            return Backend.ok(message("Device removed"));
        });
        on(b, "/api/v1/admin/devices/limit", (req, body, admin) -> {
            JsonObject limit = s.first("deviceLimits", "orgId", str(body, "orgId"));
            return Backend.ok(limit == null ? new JsonObject() : wrap("deviceAllowed", copy(limit, "web", "mobile", "lockOpted")));
        });
        on(b, "/api/v1/admin/devices/limit/update", (req, body, admin) -> {
            if (body.get("web").getAsInt() < 0 || body.get("mobile").getAsInt() < 0) {
                return invalid("A device limit cannot be negative");
            }
            JsonObject fields = copy(body, "orgId", "web", "mobile", "lockOpted");
            JsonObject limit = s.first("deviceLimits", "orgId", str(body, "orgId"));
            if (limit == null) s.insert("deviceLimits", fields);
            else s.update("deviceLimits", str(limit, "_id"), fields);
            return Backend.ok(message("Device limit updated"));
        });
    }

    /** A homework's submissions that hold a file (the student's screen makes an empty one on first look). */
    static List<JsonObject> handedIn(Store s, String assignmentId) {
        return s.where("submissions", x -> str(x, "assignmentId").equals(assignmentId) && x.has("attachements") && x.getAsJsonArray("attachements").size() > 0);
    }

    /** One student's marks, one a class day ({batchId, date, present}), from the batches' day records. */
    static List<JsonObject> attendanceOf(Store s, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject day : s.all("attendance")) {
            for (JsonElement e : day.getAsJsonArray("userDetails")) {
                if (!String.valueOf(userId).equals(str(e.getAsJsonObject(), "userId"))) continue;
                JsonObject mark = copy(day, "batchId", "date");
                mark.add("present", e.getAsJsonObject().get("present"));
                out.add(mark);
            }
        }
        return out;
    }

    private static void remind(Store s, JsonObject assignment, String orgId, String studentId, JsonObject admin) {
        notify(s, orgId, studentId, "Homework reminder", str(assignment, "title"), admin).add("assignmentId", assignment.get("_id"));
    }

    /** A notification to one user, in the shape of the organisation's notifications that the student's lists read. */
    private static JsonObject notify(Store s, String orgId, String userId, String title, String text, JsonObject admin) {
        JsonObject note = new JsonObject();
        note.addProperty("organisation", orgId);
        note.addProperty("userId", userId);
        note.addProperty("title", title);
        note.addProperty("messageBody", text);
        note.addProperty("createdAt", StudentRoutes.now());
        note.add("from", admin.get("_id"));
        return s.insert("notifications", note);
    }

    private static JsonArray devices(Store s, String userId) {
        JsonArray out = new JsonArray();
        for (JsonObject device : s.where("devices", "userId", userId)) out.add(copy(device, "_id", "deviceType", "deviceName"));
        return out;
    }

    // ---- helpers

    private static void on(Backend b, String path, Handler handler) {
        b.on("POST", path, req -> guarded(b.store, req, handler));
    }

    /** Runs the handler for a signed-in admin or faculty member; anyone else is turned away. */
    private static Backend.Response guarded(Store s, Backend.Request req, Handler handler) {
        JsonObject user = AuthRoutes.sessionUser(s, req);
        if (user == null) return Backend.status(401, Backend.error("Please log in again"));
        String role = Store.str(user, "role");
        if (!"2".equals(role) && !"3".equals(role)) return Backend.status(403, Backend.error("Only the institute's staff can do this"));
        JsonObject body;
        try {
            body = req.json();
        } catch (RuntimeException notAForm) {
            body = new JsonObject(); // a file upload's multipart body (a PDF's "%PDF" is no form escape)
        }
        return handler.handle(req, body, user);
    }

    private static Backend.Response members(Store s, JsonObject body, String field) {
        JsonObject batch = s.first("batches", "_id", str(body, "batchId"));
        if (batch == null) return notFound("batch");
        JsonArray users = new JsonArray();
        for (String id : ids(batch, field)) {
            JsonObject user = s.first("users", "_id", id);
            if (user != null) users.add(member(user, Store.str(batch, "organisation"), false));
        }
        return Backend.ok(wrap("users", users));
    }

    /** A user as RespStudentsInBatch.User reads it: {users: {_id, name, phone, email, organisations}}. */
    private static JsonObject member(JsonObject user, String orgId, boolean selfRegistered) {
        JsonObject u = copy(user, "_id", "name", "phone", "email");
        JsonObject org = new JsonObject();
        org.addProperty("orgId", orgId);
        org.addProperty("active", true);
        org.addProperty("isSelfRegistered", selfRegistered);
        JsonArray orgs = new JsonArray();
        orgs.add(org);
        u.add("organisations", orgs);
        return wrap("users", u);
    }

    private static JsonObject facultyBody(JsonObject body) {
        JsonObject out = body.deepCopy();
        out.add("batchId", body.get("batchID"));
        out.add("orgId", body.get("organization"));
        return out;
    }

    /** A new student or faculty member of a batch; the phone (or e-mail) must be new to the institute. */
    private static Backend.Response addUser(Store s, JsonObject body, String role, String field, boolean byEmail) {
        String name = str(body, "name").trim();
        String phone = str(body, "phone").trim();
        String email = str(body, "email").trim();
        if (name.isEmpty()) return invalid("Enter the name");
        if (byEmail ? !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : !phone.matches("\\d{10}")) {
            return invalid(byEmail ? "Enter a valid e-mail" : "Enter a valid phone number");
        }
        if (byEmail ? s.first("users", "email", email) != null : s.first("users", "phone", phone) != null) {
            return Backend.status(409, Backend.error("This user is already registered"));
        }
        JsonObject batch = s.first("batches", "_id", str(body, "batchId"));
        if (batch == null) return notFound("batch");
        JsonObject user = new JsonObject();
        user.addProperty("name", name);
        if (!phone.isEmpty()) user.addProperty("phone", phone);
        if (!email.isEmpty()) user.addProperty("email", email);
        String password = str(body, "password");
        user.addProperty("password", password.isEmpty() ? (phone.isEmpty() ? email : phone) : password);
        user.addProperty("role", Integer.parseInt(role));
        user.add("organisations", array(List.of(Store.str(batch, "organisation"))));
        if (body.has("rollNumber")) user.add("rollNumber", body.get("rollNumber"));
        if (body.has("extras")) user.add("extras", body.get("extras"));
        s.insert("users", user);
        addTo(batch, field, Store.str(user, "_id"));
        JsonObject out = message("2".equals(role) || "3".equals(role) ? "Faculty added" : "Student added");
        out.add("userId", user.get("_id"));
        return Backend.ok(out);
    }

    /** Links the parent of the body's phone (made on first use, the phone as password) to its student, as every parent route reads. */
    static Backend.Response linkParent(Store s, JsonObject body) {
        String phone = str(body, "phone");
        if (phone.length() != 10) return invalid("Enter a valid phone number");
        JsonObject parent = s.first("users", "phone", phone);
        if (parent == null) {
            parent = new JsonObject();
            parent.addProperty("name", str(body, "name"));
            parent.addProperty("phone", phone);
            parent.addProperty("password", phone);
            parent.addProperty("role", 6);
            parent.add("organisations", array(List.of(str(body, "orgId"))));
            s.insert("users", parent);
        }
        if (body.has("relation")) parent.add("relation", body.get("relation"));
        addTo(parent, "students", str(body, "studentId"));
        return Backend.ok(message("Parent added"));
    }

    /** The parts of a multipart upload by name, as sent (read one char a byte, so that a file's bytes survive). */
    static Map<String, byte[]> parts(Backend.Request req) {
        Map<String, byte[]> out = new HashMap<>();
        String type = String.valueOf(req.header("Content-Type"));
        if (!type.contains("boundary=")) return out;
        String body = new String(req.bytes, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int start = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (start < 0 || !name.find() || name.start() > start) continue;
            out.put(name.group(1), part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return out;
    }

    /** A cell's text, trimmed; "" for a column the sheet lacks or a row that ends before it. */
    private static String cell(Row row, int column) {
        return column < 0 || column >= row.getCellCount() ? "" : row.getCellText(column).trim();
    }

    private static Backend.Response notFound(String what) {
        return Backend.status(404, Backend.error("No such " + what));
    }

    private static Backend.Response invalid(String message) {
        return Backend.status(400, Backend.error(message));
    }

    /** Copies the fields onto the object with that id, or answers that there is no such one. */
    private static Backend.Response updated(Store s, String collection, String id, JsonObject fields, String what, String done) {
        return s.update(collection, id, fields) == null ? notFound(what) : Backend.ok(message(done));
    }

    private static Backend.Response removed(Store s, String collection, String id, String what, String done) {
        return s.remove(collection, id) ? Backend.ok(message(done)) : notFound(what);
    }

    /** The batches of those ids that still exist, as {_id, name}. */
    private static JsonArray batchRefs(Store s, List<String> batchIds) {
        JsonArray out = new JsonArray();
        for (String id : batchIds) {
            JsonObject batch = s.first("batches", "_id", id);
            if (batch != null) out.add(copy(batch, "_id", "name"));
        }
        return out;
    }

    /** An SMS to each phone, kept in the store's "sms" for the SMS gateway. */
    private static void text(Store s, List<String> phones, JsonElement message) {
        for (String phone : phones) {
            JsonObject sms = new JsonObject();
            sms.addProperty("phone", phone);
            sms.add("message", message);
            s.insert("sms", sms);
        }
    }

    private static JsonObject idName(JsonObject o) {
        JsonObject out = new JsonObject();
        out.add("id", o.get("_id"));
        out.add("name", o.get("name"));
        return out;
    }

    private static JsonArray courses(JsonObject batch) {
        if (batch.has("courses")) return batch.getAsJsonArray("courses");
        JsonArray one = new JsonArray();
        if (batch.has("course")) one.add(batch.get("course"));
        return one;
    }

    private static List<String> ids(JsonObject o, String field) {
        return o.has(field) && o.get(field).isJsonArray() ? strings(o.getAsJsonArray(field)) : new ArrayList<>();
    }

    private static List<String> strings(JsonArray array) {
        List<String> out = new ArrayList<>();
        if (array != null) for (JsonElement e : array) if (!e.isJsonNull()) out.add(e.getAsString());
        return out;
    }

    private static JsonArray array(List<String> values) {
        JsonArray out = new JsonArray();
        for (String v : values) out.add(new JsonPrimitive(v));
        return out;
    }

    private static void addTo(JsonObject o, String field, String id) {
        if (!o.has(field)) o.add(field, new JsonArray());
        if (!ids(o, field).contains(id)) o.getAsJsonArray(field).add(id);
    }

    private static void removeFrom(JsonObject o, String field, String id) {
        if (!o.has(field)) return;
        JsonArray kept = new JsonArray();
        for (JsonElement e : o.getAsJsonArray(field)) if (!id.equals(e.getAsString())) kept.add(e);
        o.add(field, kept);
    }

    private static JsonObject copy(JsonObject from, String... fields) {
        JsonObject out = new JsonObject();
        for (String f : fields) if (from.has(f) && !from.get(f).isJsonNull()) out.add(f, from.get(f));
        return out;
    }

    private static JsonObject wrap(String field, JsonElement value) {
        JsonObject out = new JsonObject();
        out.add(field, value);
        return out;
    }

    private static JsonObject message(String text) {
        JsonObject out = new JsonObject();
        out.addProperty("message", text);
        return out;
    }

    private static JsonObject batchAction(String text, JsonObject created) {
        JsonObject out = message(text);
        out.add("_id", created.get("_id"));
        out.add("batchId", created.get("_id"));
        return out;
    }

    private static String str(JsonObject o, String field) {
        String v = o == null ? null : Store.str(o, field);
        return v == null ? "" : v;
    }
}
