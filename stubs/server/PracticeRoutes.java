/*
 * Part of the stand-in backend (see Backend): the student's legacy quiz engine, its analyses, practice and challenges.
 * A legacy quiz (seed-practice.json "legacyQuizzes") is fetched without its answers, an attempt is started, each answer
 * is stored as the app sends it, and finishing scores every question (MCQ/SCQ: the chosen option set equals the right
 * one; Numeric: the typed answer equals the answer; a passage's sub-questions one by one) into "attemptAnswers", from
 * which the subject, chapter, concept, question-wise and comparison analyses are summed. Practice hands out a chapter's
 * or sub-topic's questions under a new practice attempt and keeps the answers; a challenge picks a chapter's questions
 * for the student and the followed opponents, and its analysis counts each participant's right and wrong answers.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PracticeRoutes {
    private PracticeRoutes() {
    }

    public static void register(Backend b) {
        Store store = b.store;
        store.load("/server/seed-practice.json");

        // ---- legacy quiz engine
        b.on("POST", "/api/v1/legacy/quiz/fetch", req -> {
            if (AuthRoutes.sessionUser(store, req) == null) return unauthorised();
            JsonObject quiz = store.first("legacyQuizzes", "_id", req.get("quizId"));
            if (quiz == null) return Backend.status(404, Backend.error("No such quiz"));
            JsonObject info = new JsonObject();
            info.add("id", quiz.get("_id"));
            info.add("name", quiz.get("name"));
            info.add("duration", quiz.get("duration"));
            JsonArray questions = new JsonArray();
            for (JsonElement q : quiz.getAsJsonArray("questions")) questions.add(withoutAnswers(q.getAsJsonObject(), false));
            JsonObject out = new JsonObject();
            out.add("quiz", info);
            out.add("questions", questions);
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/legacy/quiz/attempt", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return unauthorised();
            String quizId = req.get("quizId");
            if (store.first("legacyQuizzes", "_id", quizId) == null) return Backend.status(404, Backend.error("No such quiz"));
            JsonObject attempt = new JsonObject();
            attempt.addProperty("quizId", quizId);
            attempt.addProperty("userId", Store.str(user, "_id"));
            attempt.addProperty("status", "started");
            attempt.addProperty("createdAt", Instant.now().toString());
            store.insert("legacyAttempts", attempt);
            return Backend.ok(attemptId(attempt));
        });
        b.on("POST", "/attempt/response/submit", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return unauthorised();
            JsonObject body = req.json();
            JsonObject attempt = store.first("legacyAttempts", "_id", Store.str(body, "attemptId"));
            if (attempt == null || !Store.str(user, "_id").equals(Store.str(attempt, "userId")))
                return Backend.status(404, Backend.error("No such attempt"));
            if ("finished".equals(Store.str(attempt, "status"))) return Backend.status(409, Backend.error("The attempt is finished"));
            String questionId = Store.str(body, "questionId");
            for (JsonObject old : store.where("legacyResponses", o -> Store.str(attempt, "_id").equals(Store.str(o, "attemptId"))
                    && questionId != null && questionId.equals(Store.str(o, "questionId")))) store.remove("legacyResponses", Store.str(old, "_id"));
            JsonObject response = new JsonObject();
            response.add("attemptId", attempt.get("_id"));
            response.addProperty("questionId", questionId);
            response.add("options", body.has("options") ? body.get("options") : new JsonArray());
            if (body.has("answer")) response.add("answer", body.get("answer"));
            response.addProperty("time", body.has("responseTime") ? body.get("responseTime").getAsInt() : 0);
            store.insert("legacyResponses", response);
            JsonObject out = new JsonObject();
            out.addProperty("success", true);
            out.addProperty("questionId", questionId);
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/legacy/quiz/finish", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return unauthorised();
            JsonObject attempt = store.first("legacyAttempts", "_id", req.get("attemptId"));
            if (attempt == null || !Store.str(user, "_id").equals(Store.str(attempt, "userId")))
                return Backend.status(404, Backend.error("No such attempt"));
            if (!"finished".equals(Store.str(attempt, "status"))) score(store, attempt);
            return Backend.ok(attemptId(attempt));
        });
        b.on("POST", "/api/v1/learning/attempts", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return unauthorised();
            return Backend.ok(Store.array(store.where("legacyAttempts", a -> Store.str(user, "_id").equals(Store.str(a, "userId"))
                    && req.get("quizId") != null && req.get("quizId").equals(Store.str(a, "quizId")) && "finished".equals(Store.str(a, "status")))));
        });

        // ---- legacy analyses of a finished attempt
        b.on("POST", "/api/v1/legacy/analysis/chapters", req -> {
            if (AuthRoutes.sessionUser(store, req) == null) return unauthorised();
            Map<String, Map<String, JsonObject>> bySubject = new LinkedHashMap<>();
            for (JsonObject a : store.where("attemptAnswers", "attemptId", req.get("attemptId")))
                add(bySubject.computeIfAbsent(Store.str(a, "subject"), k -> new LinkedHashMap<>())
                        .computeIfAbsent(Store.str(a, "chapter"), PracticeRoutes::row), a);
            JsonArray out = new JsonArray();
            bySubject.forEach((subject, chapters) -> {
                JsonObject o = new JsonObject();
                o.addProperty("subject", subject);
                o.add("chapters", values(chapters));
                out.add(o);
            });
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/analysis/subject", req -> {
            if (AuthRoutes.sessionUser(store, req) == null) return unauthorised();
            Map<String, JsonObject> bySubject = new LinkedHashMap<>();
            for (JsonObject a : store.where("attemptAnswers", "attemptId", req.get("attemptId"))) {
                JsonObject row = bySubject.computeIfAbsent(Store.str(a, "subject"), name -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("subject", name);
                    for (String f : new String[]{"correct", "incorrect", "unattempted"}) o.addProperty(f, 0);
                    return o;
                });
                String field = !a.has("correct") ? "unattempted" : a.get("correct").getAsBoolean() ? "correct" : "incorrect";
                row.addProperty(field, row.get(field).getAsInt() + 1);
            }
            return Backend.ok(values(bySubject));
        });
        b.on("POST", "/api/v1/analysis/chapter", req -> {
            if (AuthRoutes.sessionUser(store, req) == null) return unauthorised();
            Map<String, Map<String, JsonObject>> bySubject = new LinkedHashMap<>();
            for (JsonObject a : store.where("attemptAnswers", "attemptId", req.get("attemptId")))
                add(bySubject.computeIfAbsent(Store.str(a, "subject"), k -> new LinkedHashMap<>())
                        .computeIfAbsent(Store.str(a, "chapter"), PracticeRoutes::row), a);
            JsonArray out = new JsonArray();
            bySubject.forEach((subject, chapters) -> {
                JsonArray rows = new JsonArray();
                chapters.forEach((name, row) -> {
                    JsonObject id = new JsonObject();
                    id.addProperty("name", name);
                    row.add("_id", id);
                    row.remove("id");
                    rows.add(row);
                });
                JsonObject o = new JsonObject();
                o.addProperty("subject", subject);
                o.add("chapters", rows);
                out.add(o);
            });
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/legacy/analysis/subtopics", req -> {
            if (AuthRoutes.sessionUser(store, req) == null) return unauthorised();
            Map<String, Map<String, Map<String, JsonObject>>> bySubject = new LinkedHashMap<>();
            for (JsonObject a : store.where("attemptAnswers", "attemptId", req.get("attemptId"))) {
                JsonObject row = bySubject.computeIfAbsent(Store.str(a, "subject"), k -> new LinkedHashMap<>())
                        .computeIfAbsent(Store.str(a, "chapter"), k -> new LinkedHashMap<>())
                        .computeIfAbsent(Store.str(a, "subtopic"), PracticeRoutes::row);
                add(row, a);
            }
            JsonArray out = new JsonArray();
            bySubject.forEach((subject, chapters) -> {
                JsonArray responses = new JsonArray();
                chapters.forEach((chapter, subtopics) -> {
                    JsonArray rows = new JsonArray();
                    subtopics.forEach((name, row) -> {
                        row.remove("id");
                        row.addProperty("subtopic", name);
                        rows.add(row);
                    });
                    JsonObject o = new JsonObject();
                    o.addProperty("chapter", chapter);
                    o.add("subtopic", rows);
                    responses.add(o);
                });
                JsonObject o = new JsonObject();
                o.addProperty("subject", subject);
                o.add("responses", responses);
                out.add(o);
            });
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/legacy/analysis/detailed", req -> {
            if (AuthRoutes.sessionUser(store, req) == null) return unauthorised();
            JsonObject attempt = store.first("legacyAttempts", "_id", req.get("attemptId"));
            if (attempt == null) return Backend.status(404, Backend.error("No such attempt"));
            JsonObject quiz = store.first("legacyQuizzes", "_id", Store.str(attempt, "quizId"));
            JsonArray questions = new JsonArray();
            for (JsonElement e : quiz.getAsJsonArray("questions")) questions.add(reviewed(store, attempt, e.getAsJsonObject()));
            JsonObject out = new JsonObject();
            out.addProperty("message", "");
            out.add("questions", questions);
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/legacy/analysis/comparison", req -> {
            if (AuthRoutes.sessionUser(store, req) == null) return unauthorised();
            JsonObject mine = store.first("legacyAttempts", "_id", req.get("attemptId"));
            if (mine == null) return Backend.status(404, Backend.error("No such attempt"));
            List<JsonObject> all = store.where("legacyAttempts", a -> Store.str(mine, "quizId").equals(Store.str(a, "quizId"))
                    && "finished".equals(Store.str(a, "status")));
            float sum = 0, top = 0;
            for (JsonObject a : all) {
                float m = a.get("totalMarks").getAsFloat();
                sum += m;
                top = Math.max(top, m);
            }
            JsonObject out = new JsonObject();
            out.addProperty("yourMarks", mine.has("totalMarks") ? mine.get("totalMarks").getAsFloat() : 0f);
            out.addProperty("averageMarks", all.isEmpty() ? 0f : sum / all.size());
            out.addProperty("topMarks", top);
            out.addProperty("attempts", all.size());
            return Backend.ok(out);
        });

        // ---- practice
        b.on("POST", "/api/v1/practice/chapters", req -> {
            JsonArray chapters = new JsonArray();
            for (JsonObject c : store.where("chapters", "subject", req.get("subjectId"))) {
                JsonObject o = new JsonObject();
                o.add("_id", c.get("_id"));
                o.add("name", c.get("name"));
                chapters.add(o);
            }
            JsonObject data = new JsonObject();
            data.add("chapters", chapters);
            JsonObject out = new JsonObject();
            out.add("subjectData", data);
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/practice/subtopics", req -> {
            JsonObject chapter = store.first("chapters", "_id", req.get("chapterId"));
            if (chapter == null) return Backend.status(404, Backend.error("No such chapter"));
            JsonObject out = new JsonObject();
            out.add("chapter", chapter.get("name"));
            out.add("subTopics", Store.array(store.where("subtopics", "chapter", req.get("chapterId"))));
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/practice/questions", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return unauthorised();
            String field = "Subtopic".equals(req.get("practicableType")) ? "subtopic" : "chapter";
            JsonObject attempt = practiceAttempt(store, user, req.get("practicableType"), req.get("practicableId"), null);
            JsonArray questions = new JsonArray();
            for (JsonObject q : store.where("practiceQuestions", field, req.get("practicableId"))) {
                JsonObject o = new JsonObject();
                o.add("id", q.get("_id"));
                o.add("body", q.get("body"));
                o.add("options", q.get("options"));
                o.add("solution", q.get("solution"));
                questions.add(o);
            }
            JsonObject out = new JsonObject();
            out.add("practiceAttemptId", attempt.get("_id"));
            out.add("questions", questions);
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/practice/response", req -> storeAnswer(store, req, false));
        b.on("POST", "/api/v1/practice/reference", req -> {
            if (AuthRoutes.sessionUser(store, req) == null) return unauthorised();
            return Backend.ok(Store.array(store.where("references", r -> req.get("subtopicId") != null
                    && req.get("subtopicId").equals(Store.str(r, "subtopic")) && req.get("type") != null && req.get("type").equals(Store.str(r, "type")))));
        });

        // ---- challenges
        b.on("POST", "/api/v1/challenge/followers", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return unauthorised();
            JsonArray following = new JsonArray();
            for (JsonObject f : store.where("follows", f -> Store.str(user, "_id").equals(Store.str(f, "by")) && "accepted".equals(Store.str(f, "status")))) {
                JsonObject person = store.first("users", "_id", Store.str(f, "to"));
                if (person == null) continue;
                JsonObject to = new JsonObject();
                to.add("name", person.get("name"));
                JsonObject item = new JsonObject();
                item.add("userId", person.get("_id"));
                item.add("to", to);
                following.add(item);
            }
            JsonObject out = new JsonObject();
            out.add("following", following);
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/challenge/store", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return unauthorised();
            JsonObject body = req.json();
            JsonArray users = new JsonArray();
            users.add(participant(Store.str(user, "_id")));
            for (JsonElement d : body.getAsJsonArray("userDetails")) users.add(participant(Store.str(d.getAsJsonObject(), "userId")));
            List<JsonObject> pool = store.where("practiceQuestions", "Subtopic".equals(Store.str(body, "practicableType")) ? "subtopic" : "chapter",
                    Store.str(body, "practicableId"));
            int noq = body.has("noq") ? body.get("noq").getAsInt() : pool.size();
            if (pool.isEmpty()) return Backend.status(422, Backend.error("No questions to challenge with"));
            JsonArray questions = new JsonArray();
            for (JsonObject q : pool.subList(0, Math.min(noq, pool.size()))) questions.add(q.get("_id"));
            JsonObject challenge = new JsonObject();
            challenge.add("practicableType", body.get("practicableType"));
            challenge.add("practicableId", body.get("practicableId"));
            challenge.add("orgId", body.get("orgId"));
            challenge.add("creator", user.get("_id"));
            challenge.add("users", users);
            challenge.add("questions", questions);
            store.insert("challenges", challenge);
            JsonObject out = new JsonObject();
            out.add("_id", challenge.get("_id"));
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/challenge/init", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return unauthorised();
            JsonObject challenge = store.first("challenges", "_id", req.get("challengeId"));
            if (challenge == null) return Backend.status(404, Backend.error("No such challenge"));
            JsonObject attempt = practiceAttempt(store, user, req.get("practicableType"), req.get("practicableId"), req.get("challengeId"));
            JsonObject out = new JsonObject();
            out.add("practiceAttemptId", attempt.get("_id"));
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/challenge/questions", req -> {
            JsonObject challenge = store.first("challenges", "_id", req.get("challengeId"));
            if (challenge == null) return Backend.status(404, Backend.error("No such challenge"));
            JsonArray questions = new JsonArray();
            for (JsonElement id : challenge.getAsJsonArray("questions")) {
                JsonObject q = store.first("practiceQuestions", "_id", id.getAsString());
                JsonArray options = new JsonArray();
                for (JsonElement e : q.getAsJsonArray("options")) {
                    JsonObject o = new JsonObject();
                    o.add("_id", e.getAsJsonObject().get("id"));
                    o.add("value", e.getAsJsonObject().get("value"));
                    o.add("correct", e.getAsJsonObject().get("correct"));
                    options.add(o);
                }
                JsonObject question = new JsonObject();
                question.add("_id", q.get("_id"));
                question.add("body", q.get("body"));
                question.add("solution", q.get("solution"));
                question.add("options", options);
                JsonObject item = new JsonObject();
                item.add("questionId", question);
                questions.add(item);
            }
            JsonObject out = new JsonObject();
            out.add("questions", questions);
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/challenge/mine", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return unauthorised();
            JsonArray out = new JsonArray();
            for (JsonObject c : store.all("challenges")) {
                if (participantOf(c, Store.str(user, "_id")) == null) continue;
                JsonArray users = new JsonArray();
                for (JsonElement e : c.getAsJsonArray("users")) {
                    JsonObject p = e.getAsJsonObject();
                    JsonObject person = store.first("users", "_id", Store.str(p, "userId"));
                    JsonObject id = new JsonObject();
                    id.add("_id", p.get("userId"));
                    id.add("name", person == null ? null : person.get("name"));
                    JsonObject extras = new JsonObject();
                    extras.addProperty("avatar", "");
                    id.add("extras", extras);
                    JsonObject item = new JsonObject();
                    item.add("userId", id);
                    item.add("acceptedAt", p.get("acceptedAt"));
                    users.add(item);
                }
                JsonObject o = new JsonObject();
                o.add("_id", c.get("_id"));
                o.add("practicableType", c.get("practicableType"));
                o.add("practicableId", c.get("practicableId"));
                o.add("users", users);
                out.add(o);
            }
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/challenge/answers", req -> storeAnswer(store, req, true));
        b.on("POST", "/api/v1/challenge/analysis", req -> {
            if (AuthRoutes.sessionUser(store, req) == null) return unauthorised();
            JsonObject challenge = store.first("challenges", "_id", req.get("challengeId"));
            if (challenge == null) return Backend.status(404, Backend.error("No such challenge"));
            JsonArray out = new JsonArray();
            for (JsonElement e : challenge.getAsJsonArray("users")) {
                String userId = Store.str(e.getAsJsonObject(), "userId");
                JsonObject person = store.first("users", "_id", userId);
                int correct = 0, incorrect = 0, time = 0;
                for (JsonObject r : store.where("practiceResponses", r -> Store.str(challenge, "_id").equals(Store.str(r, "challengeId"))
                        && userId.equals(Store.str(r, "userId")))) {
                    if (r.get("correct").getAsBoolean()) correct++;
                    else incorrect++;
                    time += r.get("time").getAsInt();
                }
                JsonObject row = new JsonObject();
                row.add("name", person == null ? null : person.get("name"));
                row.addProperty("correct", correct);
                row.addProperty("incorrect", incorrect);
                row.addProperty("time", time);
                row.addProperty("finished", e.getAsJsonObject().has("acceptedAt") && !e.getAsJsonObject().get("acceptedAt").isJsonNull());
                out.add(row);
            }
            return Backend.ok(out);
        });
    }

    /** A question as the quiz screen gets it: no right answers, no solution; a passage keeps its sub-questions. */
    private static JsonObject withoutAnswers(JsonObject q, boolean inPassage) {
        JsonObject o = new JsonObject();
        o.add("id", q.get("id"));
        o.add("body", q.get("body"));
        o.add("questionType", q.get("questionType"));
        o.addProperty("isPassage", inPassage);
        JsonArray options = new JsonArray();
        for (JsonElement e : q.getAsJsonArray("options")) {
            JsonObject option = new JsonObject();
            option.add("id", e.getAsJsonObject().get("id"));
            option.add("value", e.getAsJsonObject().get("value"));
            options.add(option);
        }
        o.add("options", options);
        JsonArray children = new JsonArray();
        if (q.has("questions")) for (JsonElement c : q.getAsJsonArray("questions")) children.add(withoutAnswers(c.getAsJsonObject(), true));
        o.add("questions", children);
        return o;
    }

    /** Scores every answerable question of the attempt into attemptAnswers and closes the attempt with its total. */
    private static void score(Store store, JsonObject attempt) {
        JsonObject quiz = store.first("legacyQuizzes", "_id", Store.str(attempt, "quizId"));
        float positive = quiz.get("positive").getAsFloat(), negative = quiz.get("negative").getAsFloat(), total = 0;
        for (JsonObject q : answerable(quiz)) {
            JsonObject response = response(store, attempt, Store.str(q, "id"));
            JsonObject row = new JsonObject();
            row.add("attemptId", attempt.get("_id"));
            row.add("questionId", q.get("id"));
            row.add("subject", q.get("subject"));
            row.add("chapter", q.get("chapter"));
            row.add("subtopic", q.get("subtopic"));
            Boolean correct = correct(q, response);
            float marks = correct == null ? 0 : correct ? positive : -negative;
            if (correct != null) row.addProperty("correct", correct);
            row.addProperty("marks", marks);
            row.addProperty("time", response == null ? 0 : response.get("time").getAsInt());
            store.insert("attemptAnswers", row);
            total += marks;
        }
        JsonObject fields = new JsonObject();
        fields.addProperty("status", "finished");
        fields.addProperty("totalMarks", total);
        store.update("legacyAttempts", Store.str(attempt, "_id"), fields);
    }

    /** The questions that take an answer: every non-passage question and each passage's sub-questions. */
    private static List<JsonObject> answerable(JsonObject quiz) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : quiz.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            if (q.has("questions")) for (JsonElement c : q.getAsJsonArray("questions")) out.add(c.getAsJsonObject());
            else out.add(q);
        }
        return out;
    }

    private static JsonObject response(Store store, JsonObject attempt, String questionId) {
        List<JsonObject> found = store.where("legacyResponses", r -> Store.str(attempt, "_id").equals(Store.str(r, "attemptId"))
                && questionId.equals(Store.str(r, "questionId")));
        return found.isEmpty() ? null : found.get(0);
    }

    /** null when unanswered (no options chosen, no typed answer). */
    static Boolean correct(JsonObject question, JsonObject response) {
        if (response == null) return null;
        if ("Numeric".equals(Store.str(question, "questionType"))) {
            String answer = response.has("answer") ? Store.str(response, "answer") : null;
            if (answer == null || answer.trim().isEmpty()) return null;
            return answer.trim().equals(Store.str(question, "answer"));
        }
        Set<String> chosen = new HashSet<>();
        for (JsonElement e : response.getAsJsonArray("options")) chosen.add(e.getAsString());
        if (chosen.isEmpty()) return null;
        Set<String> right = new HashSet<>();
        for (JsonElement e : question.getAsJsonArray("options"))
            if (e.getAsJsonObject().get("correct").getAsBoolean()) right.add(Store.str(e.getAsJsonObject(), "id"));
        return chosen.equals(right);
    }

    /** A question with the student's answer, result, marks and time, as the detailed analysis shows it. */
    private static JsonObject reviewed(Store store, JsonObject attempt, JsonObject q) {
        JsonObject o = new JsonObject();
        o.add("id", q.get("id"));
        o.add("body", q.get("body"));
        o.add("questionType", q.get("questionType"));
        o.add("solution", q.get("solution"));
        o.add("options", q.get("options"));
        JsonObject response = response(store, attempt, Store.str(q, "id"));
        o.add("responses", response == null ? new JsonArray() : response.get("options"));
        if (response != null && response.has("answer")) o.add("attmptedAnswer", response.get("answer"));
        o.addProperty("isVisit", response != null);
        List<JsonObject> rows = store.where("attemptAnswers", r -> Store.str(attempt, "_id").equals(Store.str(r, "attemptId"))
                && Store.str(q, "id").equals(Store.str(r, "questionId")));
        JsonObject row = rows.isEmpty() ? null : rows.get(0);
        o.addProperty("isCorrect", row != null && row.has("correct") && row.get("correct").getAsBoolean());
        o.addProperty("marks", row == null ? 0f : row.get("marks").getAsFloat());
        o.addProperty("responseTime", response == null ? 0 : response.get("time").getAsInt());
        JsonArray children = new JsonArray();
        if (q.has("questions")) for (JsonElement c : q.getAsJsonArray("questions")) children.add(reviewed(store, attempt, c.getAsJsonObject()));
        o.add("questions", children);
        return o;
    }

    private static JsonObject row(String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", name);
        o.addProperty("correct", 0);
        o.addProperty("inCorrect", 0);
        o.addProperty("marks", 0);
        o.addProperty("responseTime", 0);
        return o;
    }

    private static void add(JsonObject row, JsonObject answer) {
        if (answer.has("correct")) {
            String field = answer.get("correct").getAsBoolean() ? "correct" : "inCorrect";
            row.addProperty(field, row.get(field).getAsInt() + 1);
        }
        row.addProperty("marks", row.get("marks").getAsInt() + Math.round(answer.get("marks").getAsFloat()));
        row.addProperty("responseTime", row.get("responseTime").getAsInt() + answer.get("time").getAsInt());
    }

    private static JsonArray values(Map<String, JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.values().forEach(a::add);
        return a;
    }

    private static JsonObject attemptId(JsonObject attempt) {
        JsonObject out = new JsonObject();
        out.add("attemptId", attempt.get("_id"));
        return out;
    }

    private static JsonObject practiceAttempt(Store store, JsonObject user, String type, String topic, String challengeId) {
        JsonObject attempt = new JsonObject();
        attempt.add("userId", user.get("_id"));
        attempt.addProperty("practicableType", type);
        attempt.addProperty("practicableId", topic);
        if (challengeId != null) attempt.addProperty("challengeId", challengeId);
        return store.insert("practiceAttempts", attempt);
    }

    /**
     * Keeps a practice or challenge answer with its result; a challenge participant who has answered every question of
     * the challenge is marked as having taken it (acceptedAt).
     */
    private static Backend.Response storeAnswer(Store store, Backend.Request req, boolean challenge) {
        JsonObject user = AuthRoutes.sessionUser(store, req);
        if (user == null) return unauthorised();
        JsonObject body = req.json();
        JsonObject attempt = store.first("practiceAttempts", "_id", Store.str(body, "practiceAttemptId"));
        if (attempt == null) return Backend.status(404, Backend.error("No such practice attempt"));
        JsonObject question = store.first("practiceQuestions", "_id", Store.str(body, "questionId"));
        if (question == null) return Backend.status(404, Backend.error("No such question"));
        Set<String> chosen = new HashSet<>();
        if (body.has("options") && body.get("options").isJsonArray())
            for (JsonElement e : body.getAsJsonArray("options")) if (!e.isJsonNull()) chosen.add(e.getAsString());
        Set<String> right = new HashSet<>();
        for (JsonElement e : question.getAsJsonArray("options"))
            if (e.getAsJsonObject().get("correct").getAsBoolean()) right.add(Store.str(e.getAsJsonObject(), "id"));
        JsonObject response = new JsonObject();
        response.add("practiceAttemptId", attempt.get("_id"));
        response.add("userId", user.get("_id"));
        response.add("questionId", question.get("_id"));
        if (attempt.has("challengeId")) response.add("challengeId", attempt.get("challengeId"));
        response.addProperty("correct", chosen.equals(right));
        response.addProperty("time", body.has("responseTime") && !body.get("responseTime").isJsonNull() ? body.get("responseTime").getAsInt() : 0);
        store.insert("practiceResponses", response);
        if (challenge && attempt.has("challengeId")) {
            JsonObject c = store.first("challenges", "_id", Store.str(attempt, "challengeId"));
            JsonObject me = c == null ? null : participantOf(c, Store.str(user, "_id"));
            Set<String> answered = new HashSet<>();
            for (JsonObject r : store.where("practiceResponses", "practiceAttemptId", Store.str(attempt, "_id"))) answered.add(Store.str(r, "questionId"));
            if (me != null && answered.size() >= c.getAsJsonArray("questions").size()) me.addProperty("acceptedAt", Instant.now().toString());
        }
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.addProperty("correct", chosen.equals(right));
        return Backend.ok(out);
    }

    private static JsonObject participant(String userId) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", userId);
        return o;
    }

    private static JsonObject participantOf(JsonObject challenge, String userId) {
        for (JsonElement e : challenge.getAsJsonArray("users"))
            if (userId.equals(Store.str(e.getAsJsonObject(), "userId"))) return e.getAsJsonObject();
        return null;
    }

    private static Backend.Response unauthorised() {
        return Backend.status(401, Backend.error("Unauthenticated"));
    }
}
