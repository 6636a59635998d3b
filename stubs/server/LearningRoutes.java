/*
 * Part of the stand-in backend (see Backend): the student's learning side. Courses and subjects of the user's
 * batches, chapters, doubts (ask, list by subject, answer, details), bookmarks, profile counts, streak,
 * attendance and fees (and the counts of the student dashboard, see dashboard()), all read from and written to the in-memory store; seed-learning.json adds subjects,
 * chapters and two doubts with an answer. The fee figures are summed from the student's installments, the one
 * studentFees record the admin's and student's fee routes keep.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.LocalDate;
import java.util.List;

public final class LearningRoutes {
    private LearningRoutes() {
    }

    public static void register(Backend b) {
        Store store = b.store;
        store.load("/server/seed-learning.json");

        b.on("POST", "/api/v1/learning/batch/courses", req -> {
            JsonObject batch = store.first("batches", "_id", req.get("batchId"));
            if (batch == null) return Backend.status(404, Backend.error("No such batch"));
            JsonArray courses = new JsonArray();
            for (JsonObject course : store.where("courses", "_id", Store.str(batch, "course"))) {
                JsonObject item = new JsonObject();
                item.add("modelId", course.get("_id"));
                item.add("name", course.get("name"));
                item.add("logo", course.get("logo"));
                courses.add(item);
            }
            JsonObject out = new JsonObject();
            out.add("courseOffered", courses);
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/learning/courses", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return unauthorised();
            JsonArray courses = new JsonArray();
            for (JsonObject course : userCourses(store, user)) courses.add(idName(course));
            JsonObject out = new JsonObject();
            out.add("courseOffered", courses);
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/learning/course/subjects", req -> Backend.ok(idNames(store.where("subjects", "course", req.get("courseId")))));
        b.on("POST", "/api/v1/learning/subjects", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return unauthorised();
            JsonArray out = new JsonArray();
            for (JsonObject course : userCourses(store, user))
                for (JsonObject subject : store.where("subjects", "course", Store.str(course, "_id"))) out.add(idName(subject));
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/learning/chapters", req -> Backend.ok(idNames(store.where("chapters", "subject", req.get("subjectId")))));

        b.on("POST", "/api/v1/doubts/subject", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return unauthorised();
            String subject = req.get("subjectId");
            String org = req.get("orgId");
            JsonArray out = new JsonArray();
            for (JsonObject d : store.where("doubts", o -> org != null && org.equals(Store.str(o, "orgId"))
                    && ("all_doubts".equals(subject) || (subject != null && subject.equals(Store.str(o, "subject"))))
                    && ofAnswerType(store, o, req.get("answerType"))))
                out.add(doubt(store, d, user));
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/doubts/mine", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return unauthorised();
            JsonArray out = new JsonArray();
            for (JsonObject d : store.where("doubts", "askedBy", Store.str(user, "_id"))) out.add(doubt(store, d, user));
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/doubts/details", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            return user == null ? unauthorised() : details(store, req.get("doubtId"), user);
        });
        b.on("POST", "/api/v1/doubts/ask", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return unauthorised();
            JsonObject body = req.json();
            if (blank(Store.str(body, "description"))) return Backend.status(422, Backend.error("Description cannot be empty"));
            if (blank(Store.str(body, "subject")) || store.first("subjects", "_id", Store.str(body, "subject")) == null)
                return Backend.status(422, Backend.error("Please select a subject"));
            body.addProperty("askedBy", Store.str(user, "_id"));
            body.addProperty("created_at", StudentRoutes.now());
            store.insert("doubts", body);
            return Backend.ok(message("Doubt posted successfully"));
        });
        b.on("POST", "/api/v1/doubts/answer", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            return user == null ? unauthorised() : answer(store, req.json(), user);
        });
        b.on("POST", "/api/v1/learning/upload", req -> {
            if (AuthRoutes.sessionUser(store, req) == null) return unauthorised();
            JsonObject file = new JsonObject();
            file.addProperty("size", req.body == null ? 0 : req.body.length());
            store.insert("uploads", file);
            JsonObject out = new JsonObject();
            out.addProperty("url", b.url() + "files/" + Store.str(file, "_id"));
            out.addProperty("message", "File uploaded");
            return Backend.ok(out);
        });

        b.on("POST", "/api/v1/bookmarks/store", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return unauthorised();
            JsonObject body = req.json();
            JsonObject mark = new JsonObject();
            mark.addProperty("userId", Store.str(user, "_id"));
            mark.add("bookmarkId", body.get("bookmarkId"));
            mark.add("category", body.get("category"));
            mark.add("title", body.get("comments"));
            store.insert("bookmarks", mark);
            return Backend.ok(message("Bookmarked"));
        });
        b.on("POST", "/api/v1/bookmarks/count", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return unauthorised();
            java.util.Map<String, Integer> counts = new java.util.LinkedHashMap<>();
            for (JsonObject m : store.where("bookmarks", "userId", Store.str(user, "_id")))
                counts.merge(Store.str(m, "category"), 1, Integer::sum);
            JsonArray out = new JsonArray();
            counts.forEach((category, count) -> {
                JsonObject item = new JsonObject();
                item.addProperty("id", category);
                item.addProperty("count", count);
                out.add(item);
            });
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/bookmarks/category", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return unauthorised();
            String category = req.get("category");
            return Backend.ok(Store.array(store.where("bookmarks", o -> Store.str(user, "_id").equals(Store.str(o, "userId"))
                    && category != null && category.equals(Store.str(o, "category")))));
        });

        b.on("POST", "/api/v1/learning/profile", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return unauthorised();
            String id = Store.str(user, "_id");
            JsonObject out = new JsonObject();
            for (String f : new String[]{"_id", "name", "phone", "email"}) out.add(f, user.get(f));
            out.add("extras", user.has("extras") ? user.get("extras") : new JsonObject());
            JsonArray orgs = new JsonArray();
            for (JsonElement org : user.getAsJsonArray("organisations")) {
                JsonObject o = store.first("organisations", "_id", org.getAsString());
                if (o != null) orgs.add(idName(o));
            }
            out.add("organisations", orgs);
            out.addProperty("attempts", finishedAttempts(store, id).size() + finishedLegacyAttempts(store, id));
            out.addProperty("doubts", store.where("doubts", "askedBy", id).size());
            out.addProperty("answers", store.where("solutions", "answeredBy", id).size());
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/learning/streak", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return unauthorised();
            return Backend.ok(streak(store, Store.str(user, "_id")));
        });
        b.on("POST", "/api/v1/learning/streak/store", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return unauthorised();
            JsonObject s = streak(store, Store.str(user, "_id"));
            String today = LocalDate.now().toString();
            String last = Store.str(s, "last");
            if (!today.equals(last)) {
                boolean yesterday = LocalDate.now().minusDays(1).toString().equals(last);
                s.addProperty("days", String.valueOf(yesterday ? Integer.parseInt(Store.str(s, "days")) + 1 : 1));
                s.addProperty("last", today);
            }
            return Backend.ok(s);
        });
        b.on("POST", "/api/v1/learning/attendance", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return unauthorised();
            String batch = req.get("batchId");
            String from = day(req.get("startDate"));
            String to = day(req.get("endDate"));
            JsonArray days = new JsonArray();
            for (JsonObject a : AdminOneRoutes.attendanceOf(store, Store.str(user, "_id"))) {
                if (batch == null || !batch.equals(Store.str(a, "batchId"))
                        || (from != null && day(Store.str(a, "date")).compareTo(from) < 0)
                        || (to != null && day(Store.str(a, "date")).compareTo(to) > 0)) continue;
                JsonObject item = new JsonObject();
                item.add("date", a.get("date"));
                item.add("present", a.get("present"));
                days.add(item);
            }
            JsonObject row = new JsonObject();
            row.addProperty("batchId", batch);
            row.add("attendance", days);
            JsonArray out = new JsonArray();
            out.add(row);
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/learning/analysis/subjects", req -> {
            if (AuthRoutes.sessionUser(store, req) == null) return unauthorised();
            String attempt = req.get("attemptId");
            java.util.Map<String, JsonObject> bySubject = new java.util.LinkedHashMap<>();
            for (JsonObject a : store.where("attemptAnswers", "attemptId", attempt)) {
                JsonObject row = bySubject.computeIfAbsent(Store.str(a, "subject"), name -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("subject", name);
                    for (String f : new String[]{"correct", "incorrect", "unattempted", "time"}) o.addProperty(f, 0);
                    o.addProperty("marks", 0f);
                    return o;
                });
                String result = a.has("correct") && !a.get("correct").isJsonNull()
                        ? (a.get("correct").getAsBoolean() ? "correct" : "incorrect") : "unattempted";
                row.addProperty(result, row.get(result).getAsInt() + 1);
                row.addProperty("marks", row.get("marks").getAsFloat() + (a.has("marks") ? a.get("marks").getAsFloat() : 0f));
                row.addProperty("time", row.get("time").getAsInt() + (a.has("time") ? a.get("time").getAsInt() : 0));
            }
            JsonArray out = new JsonArray();
            bySubject.values().forEach(out::add);
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/learning/announcements", req -> {
            if (AuthRoutes.sessionUser(store, req) == null) return unauthorised();
            return Backend.ok(Store.array(store.where("announcements", "orgId", req.get("orgId"))));
        });
        b.on("POST", "/api/v1/learning/oldpapers", req -> {
            if (AuthRoutes.sessionUser(store, req) == null) return unauthorised();
            return Backend.ok(Store.array(store.where("oldPapers", "orgId", req.get("orgId"))));
        });
        b.on("POST", "/api/v1/learning/fee", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return unauthorised();
            List<JsonObject> fees = store.where("studentFees", "studentId", Store.str(user, "_id"));
            if (fees.isEmpty()) return Backend.status(404, Backend.error("No fee details found"));
            JsonArray history = new JsonArray();
            for (JsonObject fee : fees) {
                if (!fee.get("status").getAsBoolean()) continue;
                JsonObject payment = new JsonObject();
                payment.addProperty("amount", fee.get("amount").getAsInt());
                payment.addProperty("date", Store.str(fee, fee.has("paidAt") ? "paidAt" : "paymentDate"));
                payment.add("modeOfPayment", fee.get("paymentType"));
                history.add(payment);
            }
            JsonObject details = new JsonObject();
            details.addProperty("total", feeSum(fees, false));
            details.addProperty("paid", feeSum(fees, true));
            details.add("paymentHistory", history);
            JsonObject out = new JsonObject();
            out.add("details", details);
            return Backend.ok(out);
        });
    }

    /** The user's finished quiz attempts (the revamped quizzes). */
    private static List<JsonObject> finishedAttempts(Store store, String id) {
        return store.where("quizAttempts", a -> id.equals(Store.str(a, "userId")) && a.has("finished") && a.get("finished").getAsBoolean());
    }

    /** How many legacy quiz attempts (the quiz of the day's too) the user has finished. */
    private static int finishedLegacyAttempts(Store store, String id) {
        return store.where("legacyAttempts", a -> id.equals(Store.str(a, "userId")) && "finished".equals(Store.str(a, "status"))).size();
    }

    /** The student dashboard's counts (ui.parent DashBoardFragment): finished quiz attempts and their marks, fee due, attendance, doubts asked and answered. */
    static void dashboard(Store store, JsonObject user, JsonObject out) {
        String id = Store.str(user, "_id");
        List<JsonObject> attempts = finishedAttempts(store, id);
        JsonArray scores = new JsonArray();
        for (JsonObject a : attempts) {
            JsonObject score = new JsonObject();
            score.add("totalMarks", a.get("totalMarks"));
            scores.add(score);
        }
        out.add("quizScores", scores);
        out.add("attempts", counted(attempts.size() + finishedLegacyAttempts(store, id)));
        JsonArray fees = new JsonArray();
        List<JsonObject> installments = store.where("studentFees", "studentId", id);
        if (!installments.isEmpty()) {
            JsonObject due = new JsonObject();
            due.addProperty("due", String.valueOf(feeSum(installments, false) - feeSum(installments, true)));
            fees.add(due);
        }
        out.add("feesRemaining", fees);
        JsonArray days = new JsonArray();
        for (JsonObject a : AdminOneRoutes.attendanceOf(store, id)) {
            JsonObject day = new JsonObject();
            day.add("present", a.get("present"));
            days.add(day);
        }
        out.add("attendance", days);
        out.add("doubts", counted(store.where("doubts", "askedBy", id).size()));
        out.add("answers", counted(store.where("solutions", "answeredBy", id).size()));
    }

    /** The whole of the student's installments ([paidOnly]: of those paid), in whole rupees as the fee screens show them. */
    private static int feeSum(List<JsonObject> fees, boolean paidOnly) {
        int sum = 0;
        for (JsonObject fee : fees) if (!paidOnly || fee.get("status").getAsBoolean()) sum += fee.get("amount").getAsInt();
        return sum;
    }

    private static JsonArray counted(int n) {
        JsonObject count = new JsonObject();
        count.addProperty("quizzes", n);
        JsonArray out = new JsonArray();
        out.add(count);
        return out;
    }

    /** The courses of the batches the user studies in. */
    static List<JsonObject> userCourses(Store store, JsonObject user) {
        String id = Store.str(user, "_id");
        List<JsonObject> batches = store.where("batches", o -> o.has("students") && o.getAsJsonArray("students").toString().contains("\"" + id + "\""));
        return store.where("courses", c -> batches.stream().anyMatch(batch -> Store.str(c, "_id").equals(Store.str(batch, "course"))));
    }

    /** A doubt with its answers (the "solutions" rows), as the student's and the admin's doubt screens read it. */
    static Backend.Response details(Store store, String doubtId, JsonObject user) {
        JsonObject d = store.first("doubts", "_id", doubtId);
        if (d == null) return Backend.status(404, Backend.error("Doubt not found"));
        JsonObject data = doubt(store, d, user);
        data.add("created", d.get("created_at"));
        JsonArray solutions = new JsonArray();
        for (JsonObject s : answers(store, d)) {
            JsonObject item = s.deepCopy();
            item.add("answeredBy", person(store, Store.str(s, "answeredBy")));
            solutions.add(item);
        }
        data.add("solutions", solutions);
        JsonObject out = new JsonObject();
        out.add("data", data);
        return Backend.ok(out);
    }

    /** Stores an answer ({doubtId, solution, image}) by the user, a student or the institute's staff. */
    static Backend.Response answer(Store store, JsonObject body, JsonObject user) {
        if (store.first("doubts", "_id", Store.str(body, "doubtId")) == null)
            return Backend.status(404, Backend.error("Doubt not found"));
        if (blank(Store.str(body, "solution")) && blank(Store.str(body, "image")))
            return Backend.status(422, Backend.error("Answer cannot be empty"));
        body.addProperty("answeredBy", Store.str(user, "_id"));
        body.addProperty("created_at", StudentRoutes.now());
        store.insert("solutions", body);
        return Backend.ok(message("Answer posted successfully"));
    }

    static List<JsonObject> answers(Store store, JsonObject doubt) {
        return store.where("solutions", "doubtId", Store.str(doubt, "_id"));
    }

    /** Whether the doubt is of the kind the filters ask for: "1" answered, "2" unanswered, else any. */
    static boolean ofAnswerType(Store store, JsonObject doubt, String type) {
        int answers = answers(store, doubt).size();
        return "1".equals(type) ? answers > 0 : !"2".equals(type) || answers == 0;
    }

    private static JsonObject doubt(Store store, JsonObject d, JsonObject user) {
        JsonObject out = d.deepCopy();
        out.add("askedBy", person(store, Store.str(d, "askedBy")));
        String uid = Store.str(user, "_id");
        out.addProperty("mysentry", store.where("solutions", s -> Store.str(d, "_id").equals(Store.str(s, "doubtId"))
                && uid.equals(Store.str(s, "answeredBy"))).size());
        return out;
    }

    private static JsonObject person(Store store, String userId) {
        JsonObject u = store.first("users", "_id", userId);
        JsonObject p = new JsonObject();
        p.addProperty("_id", userId);
        p.addProperty("name", u == null ? "" : Store.str(u, "name"));
        JsonElement extras = u == null ? null : u.get("extras");
        p.addProperty("avatar", extras != null && extras.isJsonObject() && extras.getAsJsonObject().has("avatar")
                ? extras.getAsJsonObject().get("avatar").getAsString() : "");
        return p;
    }

    private static JsonObject streak(Store store, String userId) {
        JsonObject s = store.first("streaks", "userId", userId);
        if (s == null) {
            s = new JsonObject();
            s.addProperty("userId", userId);
            s.addProperty("days", "0");
            store.insert("streaks", s);
        }
        return s;
    }

    private static JsonObject idName(JsonObject o) {
        JsonObject item = new JsonObject();
        item.add("id", o.get("_id"));
        item.add("name", o.get("name"));
        if (o.has("logo")) item.add("logo", o.get("logo"));
        return item;
    }

    private static JsonArray idNames(List<JsonObject> list) {
        JsonArray out = new JsonArray();
        list.forEach(o -> out.add(idName(o)));
        return out;
    }

    /** The yyyy-MM-dd part of a date or ISO time, or null. */
    private static String day(String value) {
        return value == null || value.length() < 10 ? value : value.substring(0, 10);
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static JsonObject message(String text) {
        JsonObject out = new JsonObject();
        out.addProperty("message", text);
        return out;
    }

    static Backend.Response unauthorised() {
        return Backend.status(401, Backend.error("Please log in again"));
    }
}
