/*
 * Part of the stand-in backend (see Backend): the revamped quizzes. Quizzes live in "adminQuizzes" (the admin quiz
 * screens list the same ones; duration in minutes, schedules per batch), their questions inside each quiz, attempts
 * in "quizAttempts" (the admin reports and the parent's quiz figures read them), tags in "quizTags" and a small
 * question bank in "quizBank" (seed-quiz.json). Attempts are graded here from the stored answers with the quiz's
 * marking scheme.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class QuizRoutes {
    private static long nextId = 5000;

    private QuizRoutes() {
    }

    public static void register(Backend b) {
        Store s = b.store;
        s.load("/server/seed-quiz.json");
        String p = "/api/v1/quizzes/";

        b.on("POST", p + "list", r -> {
            String state = r.get("quizState");
            String batch = r.get("batchId");
            JsonArray out = new JsonArray();
            for (JsonObject quiz : s.where("adminQuizzes", "orgId", r.get("orgId"))) {
                if (!bool(quiz, "published") || bool(quiz, "deleted") || questions(quiz).size() == 0) continue;
                for (JsonElement e : arr(quiz, "schedules")) {
                    JsonObject schedule = e.getAsJsonObject();
                    if (String.valueOf(batch).equals(Store.str(schedule, "batchId")) && String.valueOf(state).equals(state(schedule))) {
                        JsonObject item = listed(quiz);
                        item.addProperty("startDate", Store.str(schedule, "scheduleStart"));
                        item.addProperty("endDate", Store.str(schedule, "scheduleEnd"));
                        out.add(item);
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.add("data", out);
            o.addProperty("total", out.size());
            return Backend.ok(o);
        });

        b.on("POST", p + "questions", r -> {
            JsonObject quiz = quiz(s, r.get("id"));
            if (quiz == null) return Backend.status(404, Backend.error("No such quiz"));
            return Backend.ok(data(quizData(quiz, Boolean.parseBoolean(r.get("student")))));
        });
        b.on("POST", p + "questions/public", r -> {
            JsonObject quiz = quiz(s, r.get("id"));
            if (quiz == null) return Backend.status(404, Backend.error("No such quiz"));
            JsonObject data = quizData(quiz, true);
            data.add("attemptData", data.remove("quizData").getAsJsonArray());
            JsonArray flat = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("attemptData")) flat.add(e.getAsJsonObject().get("questionData"));
            data.add("attemptData", flat);
            return Backend.ok(data(data));
        });

        b.on("POST", p + "attempt/status", r -> {
            JsonObject user = AuthRoutes.sessionUser(s, r);
            if (user == null) return Backend.status(401, Backend.error("Unauthorised"));
            JsonObject quiz = quiz(s, r.get("quizId"));
            if (quiz == null) return Backend.status(404, Backend.error("No such quiz"));
            JsonObject last = null;
            for (JsonObject a : attempts(s, quiz, user)) last = a;
            if (last == null) return Backend.status(404, Backend.error("No attempt yet"));
            JsonObject info = obj("id", last.get("id"), "finished", bool(last, "finished"));
            info.addProperty("resumable", !bool(last, "finished") && (bool(settings(quiz), "autoResume") || bool(last, "resumeAllowed")));
            return Backend.ok(data(info));
        });

        b.on("POST", p + "attempt", r -> {
            JsonObject user = AuthRoutes.sessionUser(s, r);
            if (user == null) return Backend.status(401, Backend.error("Unauthorised"));
            JsonObject body = r.json();
            String action = Store.str(body, "action");
            if ("start".equals(action)) return start(s, user, body.getAsJsonObject("attempt"));
            JsonObject attempt = s.first("quizAttempts", "id", Store.str(body, "attemptId"));
            if (attempt == null || !Store.str(user, "_id").equals(Store.str(attempt, "userId"))) {
                return Backend.status(404, Backend.error("No such attempt"));
            }
            if (bool(attempt, "finished")) return Backend.status(400, Backend.error("This attempt is already finished"));
            JsonObject answers = attempt.getAsJsonObject("answers");
            for (JsonElement e : arr(body, "attemptData")) {
                JsonObject answer = e.getAsJsonObject();
                answers.add(Store.str(answer, "questionId"), answer);
            }
            if ("finish".equals(action)) {
                JsonObject quiz = s.first("adminQuizzes", "_id", Store.str(attempt, "quizId"));
                JsonObject graded = grade(quiz, attempt);
                attempt.addProperty("finished", true);
                attempt.addProperty("status", "submitted");
                attempt.addProperty("totalMarks", graded.getAsJsonObject("overview").get("marksObtained").getAsDouble());
                attempt.addProperty("maxMarks", graded.getAsJsonObject("overview").get("totalMarks").getAsDouble());
                return Backend.ok(obj("message", "Quiz submitted", "data", obj("id", attempt.get("id"))));
            }
            if (!"record".equals(action)) return Backend.status(400, Backend.error("Unknown action"));
            return Backend.ok(obj("message", "Answer saved", "data", obj("id", attempt.get("id"), "remainingTime", remaining(s, attempt))));
        });

        b.on("POST", p + "attempt/show", r -> {
            JsonObject attempt = ownAttempt(s, r, r.get("attemptId"));
            if (attempt == null) return Backend.status(404, Backend.error("No such attempt"));
            JsonObject quiz = s.first("adminQuizzes", "_id", Store.str(attempt, "quizId"));
            boolean finished = bool(attempt, "finished");
            JsonObject graded = finished ? grade(quiz, attempt) : null;
            JsonArray list = new JsonArray();
            for (JsonElement e : questions(quiz)) {
                JsonObject q = question(e.getAsJsonObject(), !finished);
                JsonObject answer = attempt.getAsJsonObject("answers").getAsJsonObject(Store.str(q, "questionId"));
                if (answer != null) {
                    q.add("selectedOptIds", answer.has("options") ? answer.get("options") : new JsonArray());
                    q.add("numericAnswer", answer.get("numericAnswer"));
                    q.add("duration", answer.get("timeTaken"));
                }
                if (graded != null) {
                    JsonObject result = graded.getAsJsonObject("results").getAsJsonObject(Store.str(q, "questionId"));
                    q.add("result", result.get("result"));
                    q.add("score", result.get("score"));
                    q.addProperty("isAttempted", !"unattempted".equals(Store.str(result, "result")));
                }
                list.add(q);
            }
            JsonObject data = obj("id", attempt.get("id"), "name", Store.str(quiz, "name"));
            data.add("attemptData", list);
            return Backend.ok(data(data));
        });

        b.on("POST", p + "attempt/analysis", r -> {
            JsonObject attempt = ownAttempt(s, r, r.get("attemptId"));
            if (attempt == null) return Backend.status(404, Backend.error("No such attempt"));
            if (!bool(attempt, "finished")) return Backend.status(400, Backend.error("The attempt is not finished yet"));
            JsonObject quiz = s.first("adminQuizzes", "_id", Store.str(attempt, "quizId"));
            JsonObject graded = grade(quiz, attempt);
            graded.remove("results");
            graded.addProperty("questionDownloadable", bool(settings(quiz), "releaseSolutionAfterAttempt"));
            return Backend.ok(data(graded));
        });

        b.on("POST", p + "attempts", r -> {
            JsonObject user = AuthRoutes.sessionUser(s, r);
            JsonObject quiz = quiz(s, r.get("quizId"));
            if (user == null || quiz == null) return Backend.status(404, Backend.error("No such quiz"));
            JsonArray out = new JsonArray();
            for (JsonObject a : attempts(s, quiz, user)) {
                if (bool(a, "finished")) out.add(obj("id", a.get("id"), "startTime", Store.str(a, "startTime"), "marksObtained", a.get("totalMarks")));
            }
            return Backend.ok(data(out));
        });

        b.on("POST", p + "solution", r -> {
            JsonObject quiz = quiz(s, r.get("id"));
            if (quiz == null) return Backend.status(404, Backend.error("No such quiz"));
            if (!released(quiz)) return Backend.status(403, Backend.error("Solutions are not released"));
            return Backend.ok(obj("message", System.getProperty(Backend.BASE_URL_PROPERTY, "") + "uploads/quiz-" + numericId(quiz) + "-solutions.pdf"));
        });
        // The solutions file handed out above: a page per question with its right answer and description
        b.on("GET", "/uploads/quiz-{id}-solutions.pdf", r -> {
            JsonObject quiz = quiz(s, r.get("id"));
            if (quiz == null || !released(quiz)) return Backend.status(404, Backend.error("No such file"));
            JsonArray pages = new JsonArray();
            for (JsonElement e : questions(quiz)) {
                JsonObject q = e.getAsJsonObject();
                List<String> right = new ArrayList<>();
                for (JsonElement o : arr(q, "options")) {
                    if (bool(o.getAsJsonObject(), "isCorrect") || "numeric".equals(Store.str(q, "type"))) right.add(Store.str(o.getAsJsonObject(), "value"));
                }
                String description = Store.str(q, "answerDescription");
                pages.add("Q" + (pages.size() + 1) + ". " + Store.str(q, "body") + " Answer: " + String.join(", ", right)
                        + (description == null ? "" : " - " + description));
            }
            return Backend.Response.file(StudentHomeRoutes.pdf(pages).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), "application/pdf");
        });

        // ---- creating a quiz
        b.on("POST", p + "create", r -> {
            JsonObject body = r.json();
            String name = Store.str(body, "name");
            long seconds = body.has("duration") ? body.get("duration").getAsLong() : 0;
            if (name == null || name.trim().isEmpty() || seconds <= 0) return Backend.status(400, Backend.error("Name and duration are required"));
            long id = next();
            JsonObject quiz = obj("_id", "quiz-" + id, "id", id, "orgId", Store.str(body, "orgId"), "name", name.trim(),
                    "instructions", "", "duration", Math.max(1, seconds / 60), "published", false);
            quiz.add("courseIds", body.has("courseIds") ? body.get("courseIds") : new JsonArray());
            quiz.add("schedules", new JsonArray());
            quiz.add("questions", new JsonArray());
            quiz.add("markingScheme", new JsonArray());
            quiz.add("settings", new JsonObject());
            s.insert("adminQuizzes", quiz);
            return Backend.ok(obj("message", "Quiz created", "data", String.valueOf(id)));
        });

        b.on("POST", p + "upload", r -> {
            String text = fileText(r);
            if (text == null) return Backend.status(400, Backend.error("No file"));
            return Backend.ok(parseUpload(text, fileName(r)));
        });

        b.on("POST", p + "tags", r -> {
            JsonObject body = r.json();
            String value = Store.str(body, "tagValue");
            List<JsonObject> out = s.where("quizTags", t -> String.valueOf(Store.str(body, "orgId")).equals(Store.str(t, "orgId"))
                    && (!body.has("courseId") || contains(arr(t, "courseIds"), Store.str(body, "courseId")))
                    && (!body.has("granularity") || Store.str(body, "granularity").replace(".0", "").equals(Store.str(t, "granularity")))
                    && (!body.has("parentTagId") || Store.str(body, "parentTagId").replace(".0", "").equals(Store.str(t, "parentTagId")))
                    && (value == null || Store.str(t, "name").toLowerCase().contains(value.toLowerCase())));
            return Backend.ok(data(Store.array(out)));
        });
        b.on("POST", p + "tags/create", r -> {
            JsonObject body = r.json();
            String name = Store.str(body, "name");
            if (name == null || name.trim().isEmpty()) return Backend.status(400, Backend.error("Tag name is required"));
            JsonObject tag = obj("id", next(), "name", name.trim(), "orgId", Store.str(body, "orgId"),
                    "granularity", body.has("granularity") ? body.get("granularity").getAsLong() : 1);
            if (body.has("parentTagId") && !body.get("parentTagId").isJsonNull()) tag.addProperty("parentTagId", body.get("parentTagId").getAsLong());
            tag.add("courseIds", body.has("courseIds") ? body.get("courseIds") : new JsonArray());
            s.insert("quizTags", tag);
            JsonArray list = new JsonArray();
            list.add(tag);
            return Backend.ok(obj("message", "Tag created", "data", list));
        });

        b.on("POST", p + "manage", r -> manage(s, r.json()));

        b.on("POST", p + "bank", r -> {
            JsonObject body = r.json();
            Set<String> wanted = new LinkedHashSet<>();
            for (JsonElement e : arr(body, "tags")) wanted.add(String.valueOf(e.getAsLong()));
            int limit = body.has("limit") ? (int) Double.parseDouble(body.get("limit").getAsString()) : Integer.MAX_VALUE;
            JsonArray out = new JsonArray();
            for (JsonObject q : s.all("quizBank")) {
                if (out.size() >= limit) break;
                if (body.has("courseId") && !String.valueOf(Store.str(body, "courseId")).equals(Store.str(q, "courseId"))) continue;
                if (body.has("type") && !Store.str(body, "type").equals(Store.str(q, "type"))) continue;
                if (body.has("difficulty") && !Store.str(body, "difficulty").replace(".0", "").equals(Store.str(q, "difficulty"))) continue;
                Set<String> tags = new LinkedHashSet<>();
                for (JsonElement t : arr(q, "tags")) tags.add(t.getAsString());
                if (!tags.containsAll(wanted)) continue;
                JsonObject item = question(q, false);
                JsonArray tagObjects = new JsonArray();
                for (String t : tags) tagObjects.add(tagChain(s, t));
                item.add("tags", tagObjects);
                out.add(item);
            }
            return Backend.ok(data(out));
        });

        b.on("POST", p + "timing", r -> {
            JsonObject body = r.json();
            JsonObject quiz = quiz(s, Store.str(body, "id"));
            if (quiz == null) return Backend.status(404, Backend.error("No such quiz"));
            JsonArray timings = arr(body, "batchTimings");
            if (timings.size() == 0) return Backend.status(400, Backend.error("Select at least one batch"));
            for (JsonElement e : timings) {
                JsonObject t = e.getAsJsonObject();
                if (Admin2Routes.time(Store.str(t, "endTime")) <= Admin2Routes.time(Store.str(t, "startTime"))) {
                    return Backend.status(400, Backend.error("The quiz must end after it starts"));
                }
            }
            JsonArray schedules = arr(quiz, "schedules");
            for (JsonElement e : timings) {
                JsonObject t = e.getAsJsonObject();
                for (JsonElement id : arr(t, "batchIds")) {
                    for (int i = schedules.size() - 1; i >= 0; i--) {
                        if (id.getAsString().equals(Store.str(schedules.get(i).getAsJsonObject(), "batchId"))) schedules.remove(i);
                    }
                    schedules.add(obj("_id", "sch-" + next(), "batchId", id.getAsString(),
                            "scheduleStart", Store.str(t, "startTime"), "scheduleEnd", Store.str(t, "endTime")));
                }
            }
            quiz.add("schedules", schedules);
            return Backend.ok(obj("message", "Batch timings saved"));
        });
    }

    /** Adds, edits or removes questions, sets the marking scheme, or publishes the quiz with its settings. */
    private static Backend.Response manage(Store s, JsonObject body) {
        String action = Store.str(body, "action");
        if (body.has("quiz") && !body.get("quiz").isJsonNull()) {
            JsonObject wanted = body.getAsJsonObject("quiz");
            JsonObject quiz = quiz(s, Store.str(wanted, "id"));
            if (quiz == null) return Backend.status(404, Backend.error("No such quiz"));
            if (questions(quiz).size() == 0) return Backend.status(400, Backend.error("Add questions before publishing"));
            if (wanted.has("instructions")) quiz.addProperty("instructions", arr(wanted, "instructions").size() > 0 ? arr(wanted, "instructions").get(0).getAsString() : "");
            if (wanted.has("settings")) quiz.add("settings", wanted.get("settings"));
            if (wanted.has("published")) quiz.add("published", wanted.get("published"));
            return Backend.ok(with(data(quizData(quiz, false)), "message", "Quiz published"));
        }
        if ("update_marking_scheme".equals(action)) {
            JsonArray schemes = arr(body, "markingScheme");
            if (schemes.size() == 0) return Backend.status(400, Backend.error("Marking scheme is required"));
            JsonObject quiz = quiz(s, Store.str(schemes.get(0).getAsJsonObject(), "quizId"));
            if (quiz == null) return Backend.status(404, Backend.error("No such quiz"));
            quiz.add("markingScheme", schemes);
            return Backend.ok(with(data(quizData(quiz, false)), "message", "Marking scheme saved"));
        }
        if ("remove_question".equals(action)) {
            String quizQuestionId = Store.str(arr(body, "questions").get(0).getAsJsonObject(), "quizQuestionId");
            for (JsonObject quiz : s.all("adminQuizzes")) {
                JsonArray list = questions(quiz);
                for (int i = 0; i < list.size(); i++) {
                    if (String.valueOf(quizQuestionId).equals(Store.str(list.get(i).getAsJsonObject(), "quizQuestionId"))) {
                        list.remove(i);
                        return Backend.ok(with(data(quizData(quiz, false)), "message", "Question removed"));
                    }
                }
            }
            return Backend.status(404, Backend.error("No such question"));
        }
        JsonObject quiz = quiz(s, Store.str(body, "id"));
        if (quiz == null) return Backend.status(404, Backend.error("No such quiz"));
        boolean edit = "edit_question".equals(action);
        if (!edit && !"add_question".equals(action)) return Backend.status(400, Backend.error("Unknown action"));
        JsonArray changed = new JsonArray();
        for (JsonElement e : arr(body, "questions")) {
            JsonObject q = e.getAsJsonObject();
            String error = check(q);
            if (error != null) return Backend.status(400, Backend.error(error));
            JsonObject stored = null;
            if (edit) {
                for (JsonElement x : questions(quiz)) {
                    if (String.valueOf(Store.str(q, "quizQuestionId")).equals(Store.str(x.getAsJsonObject(), "quizQuestionId"))) stored = x.getAsJsonObject();
                }
                if (stored == null) return Backend.status(404, Backend.error("No such question"));
            } else {
                stored = obj("quizQuestionId", next(), "questionId", next(), "sectionId", 0, "sectionName", "", "passageBody", "", "isLatex", false);
                questions(quiz).add(stored);
            }
            for (String f : new String[]{"body", "type", "difficulty", "tags", "markingScheme", "answerDescription"}) {
                if (q.has(f) && !q.get(f).isJsonNull()) stored.add(f, q.get(f));
            }
            JsonArray options = new JsonArray();
            for (JsonElement o : arr(q, "options")) {
                JsonObject option = o.getAsJsonObject();
                if (bool(option, "delete")) continue;
                long id = option.has("id") && !option.get("id").isJsonNull() && option.get("id").getAsLong() > 0 ? option.get("id").getAsLong() : next();
                options.add(obj("id", id, "value", Store.str(option, "value"), "isCorrect", bool(option, "isCorrect") || bool(option, "correct")));
            }
            if (q.has("numericAnswer") && !q.get("numericAnswer").isJsonNull() && options.size() == 0) {
                options.add(obj("id", next(), "value", Store.str(q, "numericAnswer"), "isCorrect", true));
            }
            stored.add("options", options);
            JsonObject wrapped = new JsonObject();
            wrapped.add("questionData", question(stored, false));
            changed.add(wrapped);
        }
        JsonObject data = quizData(quiz, false);
        data.add("quizData", changed);
        return Backend.ok(with(data(data), "message", edit ? "Question updated" : "Question added"));
    }

    /** Why a question cannot be stored, or null: it needs a body, and a correct option or numeric answer. */
    private static String check(JsonObject q) {
        String body = Store.str(q, "body");
        if (body == null || body.trim().isEmpty()) return "Question cannot be empty";
        boolean numeric = "numeric".equals(Store.str(q, "type"));
        boolean correct = numeric && q.has("numericAnswer") && !q.get("numericAnswer").isJsonNull();
        for (JsonElement o : arr(q, "options")) {
            JsonObject option = o.getAsJsonObject();
            if (!bool(option, "delete") && (bool(option, "isCorrect") || bool(option, "correct"))) correct = true;
        }
        return correct ? null : "Mark the correct answer";
    }

    /** Starts an attempt, or hands back the unfinished one when the student resumes; the quiz's attempt count holds. */
    private static Backend.Response start(Store s, JsonObject user, JsonObject wanted) {
        JsonObject quiz = quiz(s, Store.str(wanted, "quizId"));
        if (quiz == null) return Backend.status(404, Backend.error("No such quiz"));
        List<JsonObject> mine = attempts(s, quiz, user);
        int finished = 0;
        for (JsonObject a : mine) {
            if (bool(a, "finished")) finished++;
            else if (bool(wanted, "attemptResumed")) {
                return Backend.ok(obj("message", "Attempt resumed", "data", obj("id", a.get("id"), "remainingTime", remaining(s, a))));
            } else if (!"ended".equals(Store.str(a, "status"))) a.addProperty("status", "ended");
        }
        JsonObject settings = settings(quiz);
        int allowed = settings.has("attemptCount") && !settings.get("attemptCount").isJsonNull() ? settings.get("attemptCount").getAsInt() : -1;
        if (allowed >= 0 && finished >= allowed) return Backend.status(403, Backend.error("Your attempts have exhausted"));
        long id = next();
        JsonObject attempt = obj("id", id, "quizId", Store.str(quiz, "_id"), "userId", Store.str(user, "_id"),
                "userName", Store.str(user, "name"), "phone", Store.str(user, "phone"), "batchId", Store.str(wanted, "batchId"),
                "startTime", Admin2Routes.iso(System.currentTimeMillis()), "startedAt", System.currentTimeMillis(),
                "totalMarks", 0, "finished", false, "status", "started");
        attempt.add("answers", new JsonObject());
        s.insert("quizAttempts", attempt);
        return Backend.ok(obj("message", "Attempt started", "data", obj("id", id, "remainingTime", remaining(s, attempt))));
    }

    /** Seconds left of the quiz's duration since the attempt started. */
    private static long remaining(Store s, JsonObject attempt) {
        JsonObject quiz = s.first("adminQuizzes", "_id", Store.str(attempt, "quizId"));
        long total = quiz.get("duration").getAsLong() * 60;
        long spent = (System.currentTimeMillis() - attempt.get("startedAt").getAsLong()) / 1000;
        return Math.max(0, total - spent);
    }

    /**
     * Grades an attempt: per question the marks of its type (the quiz's marking scheme, else the question's, else +1):
     * all correct options and no wrong one give positive, some correct and no wrong give partial, a wrong one gives the
     * negative marks; a numeric answer is right when it equals the answer as a number; no answer gives nothing.
     */
    static JsonObject grade(JsonObject quiz, JsonObject attempt) {
        double obtained = 0, total = 0;
        long time = 0;
        int correct = 0, incorrect = 0, unattempted = 0;
        int[][] difficulty = new int[4][2];
        Map<String, double[]> sections = new LinkedHashMap<>();
        JsonObject results = new JsonObject();
        for (JsonElement e : questions(quiz)) {
            JsonObject q = e.getAsJsonObject();
            double[] marks = marks(quiz, q);
            JsonObject answer = attempt.getAsJsonObject("answers").getAsJsonObject(Store.str(q, "questionId"));
            String result = result(q, answer);
            double score = "correct".equals(result) ? marks[0] : "partial".equals(result) ? marks[2] : "incorrect".equals(result) ? marks[1] : 0;
            long taken = answer != null && answer.has("timeTaken") && !answer.get("timeTaken").isJsonNull() ? answer.get("timeTaken").getAsLong() : 0;
            time += taken;
            obtained += score;
            total += marks[0];
            String section = Store.str(q, "sectionName");
            double[] sec = sections.computeIfAbsent(section == null || section.isEmpty() ? "All questions" : section, k -> new double[6]);
            sec[0] += score;
            sec[5] += taken;
            sec[1] += marks[0];
            int level = q.has("difficulty") && !q.get("difficulty").isJsonNull() ? Math.max(1, Math.min(3, q.get("difficulty").getAsInt())) : 2;
            difficulty[level][0]++;
            if ("unattempted".equals(result)) {
                unattempted++;
                sec[4]++;
            } else if ("incorrect".equals(result)) {
                incorrect++;
                sec[3]++;
            } else {
                correct++;
                sec[2]++;
                difficulty[level][1]++;
            }
            results.add(Store.str(q, "questionId"), obj("result", result, "score", score));
        }
        JsonObject overview = obj("marksObtained", obtained, "totalMarks", total, "totalQuestions", questions(quiz).size(),
                "correctCount", correct, "incorrectCount", incorrect, "unattemptedCount", unattempted, "totalTimeTaken", time);
        JsonObject levels = new JsonObject();
        String[] names = {"", "easy", "medium", "hard"};
        for (int i = 1; i <= 3; i++) levels.add(names[i], obj("totalQuestion", difficulty[i][0], "correct", difficulty[i][1]));
        JsonArray sectionList = new JsonArray();
        for (Map.Entry<String, double[]> x : sections.entrySet()) {
            double[] v = x.getValue();
            sectionList.add(obj("name", x.getKey(), "marksObtained", v[0], "totalMarks", v[1], "correctCount", (int) v[2],
                    "incorrectCount", (int) v[3], "unattemptedCount", (int) v[4], "timeTaken", (long) v[5]));
        }
        JsonObject out = new JsonObject();
        out.add("overview", overview);
        out.add("difficulty", levels);
        out.add("sections", sectionList);
        out.add("results", results);
        return out;
    }

    /** correct, partial, incorrect or unattempted. */
    private static String result(JsonObject q, JsonObject answer) {
        if ("numeric".equals(Store.str(q, "type"))) {
            String given = answer == null ? null : Store.str(answer, "numericAnswer");
            if (given == null || given.trim().isEmpty()) return "unattempted";
            for (JsonElement o : arr(q, "options")) {
                try {
                    if (Double.parseDouble(given.trim()) == Double.parseDouble(Store.str(o.getAsJsonObject(), "value").trim())) return "correct";
                } catch (NumberFormatException ignored) {
                    // a non-number is a wrong answer
                }
            }
            return "incorrect";
        }
        Set<Long> chosen = new LinkedHashSet<>();
        if (answer != null) for (JsonElement id : arr(answer, "options")) chosen.add(id.getAsLong());
        if (chosen.isEmpty()) return "unattempted";
        Set<Long> right = new LinkedHashSet<>();
        for (JsonElement o : arr(q, "options")) if (bool(o.getAsJsonObject(), "isCorrect")) right.add(o.getAsJsonObject().get("id").getAsLong());
        if (!right.containsAll(chosen)) return "incorrect";
        if (chosen.equals(right)) return "correct";
        return "mcq".equals(Store.str(q, "type")) ? "partial" : "incorrect";
    }

    /** positive, negative (zero or below) and partial marks of the question. */
    private static double[] marks(JsonObject quiz, JsonObject q) {
        JsonObject scheme = null;
        for (JsonElement e : arr(quiz, "markingScheme")) {
            if (String.valueOf(Store.str(q, "type")).equals(Store.str(e.getAsJsonObject(), "questionType"))) scheme = e.getAsJsonObject();
        }
        if (scheme == null && q.has("markingScheme") && q.get("markingScheme").isJsonObject()) scheme = q.getAsJsonObject("markingScheme");
        if (scheme == null) return new double[]{1, 0, 0};
        return new double[]{num(scheme, "positive", 1), 0 - Math.abs(num(scheme, "negative", 0)), num(scheme, "partial", 0)};
    }

    /** The quiz as its screens read it; a student's copy leaves out the answers. */
    private static JsonObject quizData(JsonObject quiz, boolean student) {
        JsonObject data = listed(quiz);
        JsonArray instructions = new JsonArray();
        String text = Store.str(quiz, "instructions");
        if (quiz.has("instructions") && quiz.get("instructions").isJsonArray()) instructions = quiz.getAsJsonArray("instructions");
        else if (text != null && !text.isEmpty()) instructions.add(text);
        data.add("instructions", instructions);
        JsonObject settings = settings(quiz).deepCopy();
        if (!settings.has("allowShuffle")) settings.addProperty("allowShuffle", false);
        data.add("settings", settings);
        data.add("markingScheme", obj("markingScheme", arr(quiz, "markingScheme")));
        JsonArray list = new JsonArray();
        for (JsonElement e : questions(quiz)) {
            JsonObject item = new JsonObject();
            item.add("questionData", question(e.getAsJsonObject(), student));
            list.add(item);
        }
        data.add("quizData", list);
        return data;
    }

    private static JsonObject question(JsonObject stored, boolean hideAnswers) {
        JsonObject q = stored.deepCopy();
        q.remove("_id");
        q.remove("courseId");
        if (!q.has("passageBody")) q.addProperty("passageBody", "");
        if (!q.has("sectionId")) q.addProperty("sectionId", 0);
        if (!q.has("sectionName")) q.addProperty("sectionName", "");
        if (q.has("tags") && q.get("tags").isJsonArray()) q.remove("tags");
        if (hideAnswers) {
            q.remove("answerDescription");
            for (JsonElement o : arr(q, "options")) o.getAsJsonObject().remove("isCorrect");
        } else if (!q.has("answerDescription")) {
            q.addProperty("answerDescription", "");
        }
        return q;
    }

    private static JsonObject listed(JsonObject quiz) {
        return obj("id", numericId(quiz), "name", Store.str(quiz, "name"), "instructions", Store.str(quiz, "instructions"),
                "duration", quiz.get("duration").getAsLong() * 60);
    }

    /** A tag with its parents, each under parentTag. */
    private static JsonObject tagChain(Store s, String id) {
        JsonObject tag = s.first("quizTags", "id", id);
        if (tag == null) return obj("id", Long.parseLong(id));
        JsonObject out = tag.deepCopy();
        out.remove("_id");
        String parent = Store.str(tag, "parentTagId");
        if (parent != null) out.add("parentTag", tagChain(s, parent));
        return out;
    }

    /** Questions of an uploaded text file, one a line: type | question | options separated by ; | answer. */
    static JsonObject parseUpload(String text, String fileName) {
        JsonArray questions = new JsonArray();
        JsonArray errors = new JsonArray();
        int line = 0;
        for (String raw : text.split("\r?\n")) {
            line++;
            if (raw.trim().isEmpty()) continue;
            String[] cols = raw.split("\\|", -1);
            if (cols.length < 4 || cols[1].trim().isEmpty()) {
                errors.add(obj("error", "Line " + line + ": expected type | question | options | answer"));
                continue;
            }
            String type = cols[0].trim().toLowerCase();
            JsonObject q = obj("type", type, "body", cols[1].trim());
            if ("integer".equals(type)) {
                q.addProperty("answer", cols[3].trim());
            } else {
                Set<String> right = new LinkedHashSet<>();
                for (String a : cols[3].split(",")) right.add(a.trim());
                JsonArray options = new JsonArray();
                String[] values = cols[2].split(";");
                for (int i = 0; i < values.length; i++) {
                    options.add(obj("body", values[i].trim(), "isCorrect", String.valueOf(right.contains(String.valueOf(i + 1)))));
                }
                q.add("options", options);
            }
            questions.add(q);
        }
        JsonObject out = obj("fileName", fileName, "error", errors.size() > 0 || questions.size() == 0);
        if (questions.size() == 0 && errors.size() == 0) errors.add(obj("error", "The file has no questions"));
        out.add("errorForQuestions", errors);
        out.add("questionData", questions);
        out.addProperty("message", errors.size() > 0 ? "Error in file" : "File uploaded");
        return out;
    }

    private static String fileText(Backend.Request r) {
        Matcher m = boundary(r);
        if (m == null) return null;
        for (String part : r.body.split("--" + Pattern.quote(m.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split > 0 && part.substring(0, split).contains("filename=")) return part.substring(split + 4).replaceFirst("\r\n$", "");
        }
        return null;
    }

    private static String fileName(Backend.Request r) {
        Matcher m = boundary(r);
        if (m == null) return "";
        for (String part : r.body.split("--" + Pattern.quote(m.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split > 0 && part.substring(0, split).contains("name=\"fileName\"")) return part.substring(split + 4).replaceFirst("\r\n$", "");
        }
        return "";
    }

    private static Matcher boundary(Backend.Request r) {
        String type = r.header("Content-Type");
        Matcher m = type == null ? null : Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        return m != null && m.find() && r.body != null ? m : null;
    }

    // ---- helpers

    /** The attempt, when it is the caller's. */
    private static JsonObject ownAttempt(Store s, Backend.Request r, String attemptId) {
        JsonObject user = AuthRoutes.sessionUser(s, r);
        JsonObject attempt = s.first("quizAttempts", "id", attemptId);
        return user == null || attempt == null || !Store.str(user, "_id").equals(Store.str(attempt, "userId")) ? null : attempt;
    }

    private static List<JsonObject> attempts(Store s, JsonObject quiz, JsonObject user) {
        return s.where("quizAttempts", a -> Store.str(quiz, "_id").equals(Store.str(a, "quizId"))
                && Store.str(user, "_id").equals(Store.str(a, "userId")) && a.has("id"));
    }

    /** The quiz whose numeric id this is ("quiz-7" is 7). */
    private static JsonObject quiz(Store s, String id) {
        if (id == null) return null;
        String wanted = id.replace(".0", "");
        for (JsonObject q : s.all("adminQuizzes")) if (String.valueOf(numericId(q)).equals(wanted)) return q;
        return null;
    }

    static long numericId(JsonObject quiz) {
        if (quiz.has("id")) return quiz.get("id").getAsLong();
        String digits = Store.str(quiz, "_id").replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static String state(JsonObject schedule) {
        long now = System.currentTimeMillis();
        if (Admin2Routes.time(Store.str(schedule, "scheduleStart")) > now) return "upcoming";
        return Admin2Routes.time(Store.str(schedule, "scheduleEnd")) > now ? "ongoing" : "completed";
    }

    private static JsonArray questions(JsonObject quiz) {
        if (!quiz.has("questions")) quiz.add("questions", new JsonArray());
        return quiz.getAsJsonArray("questions");
    }

    private static boolean released(JsonObject quiz) {
        JsonObject settings = settings(quiz);
        return !bool(settings, "dontReleaseSolution") && (bool(settings, "releaseSolutionAfterAttempt") || bool(settings, "releaseSolutionAfterQuiz"));
    }

    private static JsonObject settings(JsonObject quiz) {
        return quiz.has("settings") && quiz.get("settings").isJsonObject() ? quiz.getAsJsonObject("settings") : new JsonObject();
    }

    private static JsonArray arr(JsonObject o, String field) {
        return o != null && o.has(field) && o.get(field).isJsonArray() ? o.getAsJsonArray(field) : new JsonArray();
    }

    private static boolean bool(JsonObject o, String field) {
        return o != null && o.has(field) && o.get(field).isJsonPrimitive() && o.get(field).getAsBoolean();
    }

    private static double num(JsonObject o, String field, double otherwise) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsDouble() : otherwise;
    }

    private static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) if (e.getAsString().equals(value)) return true;
        return false;
    }

    private static synchronized long next() {
        return nextId++;
    }

    private static JsonObject data(JsonElement data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }

    private static JsonObject with(JsonObject o, String field, String value) {
        o.addProperty(field, value);
        return o;
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            String k = (String) pairs[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.add(k, new JsonPrimitive((Number) v));
            else if (v instanceof Boolean) o.add(k, new JsonPrimitive((Boolean) v));
            else if (v != null) o.addProperty(k, String.valueOf(v));
        }
        return o;
    }
}
