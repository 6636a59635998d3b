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
        on(b, "/api/v1/legacy/quiz/fetch", (req, user) -> {
            JsonObject quiz = store.first("legacyQuizzes", "_id", req.get("quizId"));
            if (quiz == null) return notFound("quiz");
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
        on(b, "/api/v1/legacy/quiz/attempt", (req, user) -> {
            String quizId = req.get("quizId");
            if (store.first("legacyQuizzes", "_id", quizId) == null) return notFound("quiz");
            JsonObject attempt = new JsonObject();
            attempt.addProperty("quizId", quizId);
            attempt.addProperty("userId", Store.str(user, "_id"));
            attempt.addProperty("status", "started");
            attempt.addProperty("createdAt", StudentRoutes.now());
            store.insert("legacyAttempts", attempt);
            return Backend.ok(one("attemptId", attempt.get("_id")));
        });
        on(b, "/attempt/response/submit", (req, user) -> {
            Backend.Response refused = respond(store, user, req.json());
            if (refused != null) return refused;
            JsonObject out = new JsonObject();
            out.addProperty("success", true);
            out.addProperty("questionId", req.get("questionId"));
            return Backend.ok(out);
        });
        on(b, "/api/v1/legacy/quiz/finish", (req, user) -> {
            JsonObject attempt = ownAttempt(store, user, req.get("attemptId"));
            if (attempt == null) return notFound("attempt");
            if (!"finished".equals(Store.str(attempt, "status"))) score(store, attempt);
            return Backend.ok(one("attemptId", attempt.get("_id")));
        });
        on(b, "/api/v1/learning/attempts", (req, user) -> {
            return Backend.ok(Store.array(store.where("legacyAttempts", a -> Store.str(user, "_id").equals(Store.str(a, "userId"))
                    && req.get("quizId") != null && req.get("quizId").equals(Store.str(a, "quizId")) && "finished".equals(Store.str(a, "status")))));
        });

        // ---- legacy analyses of a finished attempt
        on(b, "/api/v1/legacy/analysis/chapters", (req, user) -> {
            JsonArray out = new JsonArray();
            chapterRows(store, req.get("attemptId")).forEach((subject, chapters) -> out.add(group("subject", subject, "chapters", values(chapters))));
            return Backend.ok(out);
        });
        on(b, "/api/v1/analysis/subject", (req, user) -> {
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
        on(b, "/api/v1/analysis/chapter", (req, user) -> {
            JsonArray out = new JsonArray();
            chapterRows(store, req.get("attemptId")).forEach((subject, chapters) -> {
                JsonArray rows = new JsonArray();
                chapters.forEach((name, row) -> {
                    JsonObject id = new JsonObject();
                    id.addProperty("name", name);
                    row.add("_id", id);
                    row.remove("id");
                    rows.add(row);
                });
                out.add(group("subject", subject, "chapters", rows));
            });
            return Backend.ok(out);
        });
        on(b, "/api/v1/legacy/analysis/subtopics", (req, user) -> {
            Map<String, Map<String, Map<String, JsonObject>>> bySubject = new LinkedHashMap<>();
            for (JsonObject a : store.where("attemptAnswers", "attemptId", req.get("attemptId")))
                add(bySubject.computeIfAbsent(Store.str(a, "subject"), k -> new LinkedHashMap<>())
                        .computeIfAbsent(Store.str(a, "chapter"), k -> new LinkedHashMap<>())
                        .computeIfAbsent(Store.str(a, "subtopic"), PracticeRoutes::row), a);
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
                    responses.add(group("chapter", chapter, "subtopic", rows));
                });
                out.add(group("subject", subject, "responses", responses));
            });
            return Backend.ok(out);
        });
        on(b, "/api/v1/legacy/analysis/detailed", (req, user) -> {
            JsonObject attempt = store.first("legacyAttempts", "_id", req.get("attemptId"));
            if (attempt == null) return notFound("attempt");
            JsonObject quiz = store.first("legacyQuizzes", "_id", Store.str(attempt, "quizId"));
            JsonArray questions = new JsonArray();
            for (JsonElement e : quiz.getAsJsonArray("questions")) questions.add(reviewed(store, attempt, e.getAsJsonObject()));
            JsonObject out = new JsonObject();
            out.addProperty("message", "");
            out.add("questions", questions);
            return Backend.ok(out);
        });
        on(b, "/api/v1/legacy/analysis/comparison", (req, user) -> {
            JsonObject mine = store.first("legacyAttempts", "_id", req.get("attemptId"));
            if (mine == null) return notFound("attempt");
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
        // The profile's scatter chart (StatsFragment): for each subject the student has practised, each subtopic's
        // answering speed (answers a minute, from the answers' response times) against its marks (per cent right).
        b.on("GET", "/api/v1/stats/scatter", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return Backend.status(401, Backend.error("Unauthenticated"));
            Map<String, Map<String, List<JsonObject>>> subjects = new LinkedHashMap<>();
            for (JsonObject answer : store.where("practiceResponses", "userId", Store.str(user, "_id"))) {
                JsonObject question = store.first("practiceQuestions", "_id", Store.str(answer, "questionId"));
                JsonObject subtopic = question == null ? null : store.first("subtopics", "_id", Store.str(question, "subtopic"));
                JsonObject chapter = question == null ? null : store.first("chapters", "_id", Store.str(question, "chapter"));
                JsonObject subject = chapter == null ? null : store.first("subjects", "_id", Store.str(chapter, "subject"));
                if (subtopic == null || subject == null) continue;
                subjects.computeIfAbsent(Store.str(subject, "name"), k -> new LinkedHashMap<>())
                        .computeIfAbsent(Store.str(subtopic, "name"), k -> new ArrayList<>()).add(answer);
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<String, Map<String, List<JsonObject>>> subject : subjects.entrySet()) {
                JsonArray points = new JsonArray();
                for (Map.Entry<String, List<JsonObject>> subtopic : subject.getValue().entrySet()) {
                    int right = 0, seconds = 0;
                    for (JsonObject answer : subtopic.getValue()) {
                        if (answer.get("correct").getAsBoolean()) right++;
                        seconds += answer.get("time").getAsInt();
                    }
                    int n = subtopic.getValue().size();
                    JsonObject point = new JsonObject();
                    point.addProperty("subtopic", subtopic.getKey());
                    point.addProperty("speed", seconds == 0 ? 0.0 : n * 60.0 / seconds);
                    point.addProperty("marks", right * 100.0 / n);
                    points.add(point);
                }
                JsonObject o = new JsonObject();
                o.addProperty("subject", subject.getKey());
                o.add("response", points);
                out.add(o);
            }
            return Backend.ok(out);
        });
        // The profile's practice scores (PracticeScoreFragment): each chapter the student has practised, with the
        // per cent of its answers that were right
        b.on("POST", "/api/v1/stats/practice", req -> {
            JsonObject user = AuthRoutes.sessionUser(store, req);
            if (user == null) return Backend.status(401, Backend.error("Unauthenticated"));
            Map<String, int[]> chapters = new LinkedHashMap<>();
            for (JsonObject answer : store.where("practiceResponses", "userId", Store.str(user, "_id"))) {
                JsonObject question = store.first("practiceQuestions", "_id", Store.str(answer, "questionId"));
                JsonObject chapter = question == null ? null : store.first("chapters", "_id", Store.str(question, "chapter"));
                if (chapter == null) continue;
                int[] counts = chapters.computeIfAbsent(Store.str(chapter, "name"), k -> new int[2]);
                if (answer.get("correct").getAsBoolean()) counts[0]++;
                counts[1]++;
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<String, int[]> chapter : chapters.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("chapter", chapter.getKey());
                o.addProperty("percent", chapter.getValue()[0] * 100.0 / chapter.getValue()[1]);
                out.add(o);
            }
            return Backend.ok(out);
        });
        b.on("POST", "/api/v1/practice/chapters", req -> {
            JsonArray chapters = new JsonArray();
            for (JsonObject c : store.where("chapters", "subject", req.get("subjectId"))) {
                JsonObject o = new JsonObject();
                o.add("_id", c.get("_id"));
                o.add("name", c.get("name"));
                chapters.add(o);
            }
            return Backend.ok(one("subjectData", one("chapters", chapters)));
        });
        b.on("POST", "/api/v1/practice/subtopics", req -> {
            JsonObject chapter = store.first("chapters", "_id", req.get("chapterId"));
            if (chapter == null) return notFound("chapter");
            JsonObject out = new JsonObject();
            out.add("chapter", chapter.get("name"));
            out.add("subTopics", Store.array(store.where("subtopics", "chapter", req.get("chapterId"))));
            return Backend.ok(out);
        });
        on(b, "/api/v1/practice/questions", (req, user) -> {
            JsonObject attempt = practiceAttempt(store, user, req.get("practicableType"), req.get("practicableId"), null);
            JsonArray questions = new JsonArray();
            for (JsonObject q : pool(store, req.get("practicableType"), req.get("practicableId"))) {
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
        on(b, "/api/v1/practice/response", (req, user) -> storeAnswer(store, req, user, false));
        on(b, "/api/v1/practice/reference", (req, user) -> {
            return Backend.ok(Store.array(store.where("references", r -> req.get("subtopicId") != null
                    && req.get("subtopicId").equals(Store.str(r, "subtopic")) && req.get("type") != null && req.get("type").equals(Store.str(r, "type")))));
        });

        // ---- challenges
        on(b, "/api/v1/challenge/followers", (req, user) -> {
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
            return Backend.ok(one("following", following));
        });
        on(b, "/api/v1/challenge/store", (req, user) -> {
            JsonObject body = req.json();
            JsonArray users = new JsonArray();
            users.add(participant(Store.str(user, "_id")));
            for (JsonElement d : body.getAsJsonArray("userDetails")) users.add(participant(Store.str(d.getAsJsonObject(), "userId")));
            List<JsonObject> pool = pool(store, Store.str(body, "practicableType"), Store.str(body, "practicableId"));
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
            return Backend.ok(one("_id", challenge.get("_id")));
        });
        on(b, "/api/v1/challenge/init", (req, user) -> {
            JsonObject challenge = store.first("challenges", "_id", req.get("challengeId"));
            if (challenge == null) return notFound("challenge");
            JsonObject attempt = practiceAttempt(store, user, req.get("practicableType"), req.get("practicableId"), req.get("challengeId"));
            return Backend.ok(one("practiceAttemptId", attempt.get("_id")));
        });
        b.on("POST", "/api/v1/challenge/questions", req -> {
            JsonObject challenge = store.first("challenges", "_id", req.get("challengeId"));
            if (challenge == null) return notFound("challenge");
            JsonArray questions = new JsonArray();
            for (JsonElement id : challenge.getAsJsonArray("questions")) {
                JsonObject q = store.first("practiceQuestions", "_id", id.getAsString());
                JsonObject question = new JsonObject();
                question.add("_id", q.get("_id"));
                question.add("body", q.get("body"));
                question.add("solution", q.get("solution"));
                question.add("options", options(q, "_id", true));
                JsonObject item = new JsonObject();
                item.add("questionId", question);
                questions.add(item);
            }
            return Backend.ok(one("questions", questions));
        });
        on(b, "/api/v1/challenge/mine", (req, user) -> {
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
        on(b, "/api/v1/challenge/answers", (req, user) -> storeAnswer(store, req, user, true));
        on(b, "/api/v1/challenge/analysis", (req, user) -> {
            JsonObject challenge = store.first("challenges", "_id", req.get("challengeId"));
            if (challenge == null) return notFound("challenge");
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

    /** Keeps the newest answer to a question of the user's open attempt (legacyResponses); null once kept, else the refusal. */
    static Backend.Response respond(Store store, JsonObject user, JsonObject body) {
        JsonObject attempt = ownAttempt(store, user, Store.str(body, "attemptId"));
        if (attempt == null) return notFound("attempt");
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
        return null;
    }

    static JsonObject ownAttempt(Store store, JsonObject user, String id) {
        JsonObject attempt = store.first("legacyAttempts", "_id", id);
        return attempt != null && Store.str(user, "_id").equals(Store.str(attempt, "userId")) ? attempt : null;
    }

    /** A question as the quiz screen gets it: no right answers, no solution; a passage keeps its sub-questions. */
    private static JsonObject withoutAnswers(JsonObject q, boolean inPassage) {
        JsonObject o = new JsonObject();
        o.add("id", q.get("id"));
        o.add("body", q.get("body"));
        o.add("questionType", q.get("questionType"));
        o.addProperty("isPassage", inPassage);
        o.add("options", options(q, "id", false));
        JsonArray children = new JsonArray();
        if (q.has("questions")) for (JsonElement c : q.getAsJsonArray("questions")) children.add(withoutAnswers(c.getAsJsonObject(), true));
        o.add("questions", children);
        return o;
    }

    /** A question's options under the id key the screen reads; the right ones marked only where the screen may show them. */
    private static JsonArray options(JsonObject q, String idKey, boolean marked) {
        JsonArray options = new JsonArray();
        for (JsonElement e : q.getAsJsonArray("options")) {
            JsonObject option = new JsonObject();
            option.add(idKey, e.getAsJsonObject().get("id"));
            option.add("value", e.getAsJsonObject().get("value"));
            if (marked) option.add("correct", e.getAsJsonObject().get("correct"));
            options.add(option);
        }
        return options;
    }

    /** Scores every answerable question of the attempt into attemptAnswers and closes the attempt with its total. */
    static void score(Store store, JsonObject attempt) {
        JsonObject quiz = store.first("legacyQuizzes", "_id", Store.str(attempt, "quizId"));
        float positive = quiz.get("positive").getAsFloat(), negative = quiz.get("negative").getAsFloat(), total = 0;
        for (JsonObject q : answerable(quiz)) {
            JsonObject response = forQuestion(store, "legacyResponses", attempt, Store.str(q, "id"));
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

    /** The attempt's response (legacyResponses) or scored answer (attemptAnswers) to the question, or null. */
    private static JsonObject forQuestion(Store store, String collection, JsonObject attempt, String questionId) {
        List<JsonObject> found = store.where(collection, r -> Store.str(attempt, "_id").equals(Store.str(r, "attemptId"))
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
        return chosen.equals(right(question));
    }

    private static Set<String> right(JsonObject question) {
        Set<String> right = new HashSet<>();
        for (JsonElement e : question.getAsJsonArray("options"))
            if (e.getAsJsonObject().get("correct").getAsBoolean()) right.add(Store.str(e.getAsJsonObject(), "id"));
        return right;
    }

    /** A question with the student's answer, result, marks and time, as the detailed analysis shows it. */
    private static JsonObject reviewed(Store store, JsonObject attempt, JsonObject q) {
        JsonObject o = new JsonObject();
        o.add("id", q.get("id"));
        o.add("body", q.get("body"));
        o.add("questionType", q.get("questionType"));
        o.add("solution", q.get("solution"));
        o.add("options", q.get("options"));
        JsonObject response = forQuestion(store, "legacyResponses", attempt, Store.str(q, "id"));
        o.add("responses", response == null ? new JsonArray() : response.get("options"));
        if (response != null && response.has("answer")) o.add("attmptedAnswer", response.get("answer"));
        o.addProperty("isVisit", response != null);
        JsonObject row = forQuestion(store, "attemptAnswers", attempt, Store.str(q, "id"));
        o.addProperty("isCorrect", row != null && row.has("correct") && row.get("correct").getAsBoolean());
        o.addProperty("marks", row == null ? 0f : row.get("marks").getAsFloat());
        o.addProperty("responseTime", response == null ? 0 : response.get("time").getAsInt());
        JsonArray children = new JsonArray();
        if (q.has("questions")) for (JsonElement c : q.getAsJsonArray("questions")) children.add(reviewed(store, attempt, c.getAsJsonObject()));
        o.add("questions", children);
        return o;
    }

    /** The attempt's scored answers summed per subject and chapter. */
    private static Map<String, Map<String, JsonObject>> chapterRows(Store store, String attemptId) {
        Map<String, Map<String, JsonObject>> bySubject = new LinkedHashMap<>();
        for (JsonObject a : store.where("attemptAnswers", "attemptId", attemptId))
            add(bySubject.computeIfAbsent(Store.str(a, "subject"), k -> new LinkedHashMap<>())
                    .computeIfAbsent(Store.str(a, "chapter"), PracticeRoutes::row), a);
        return bySubject;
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

    private static List<JsonObject> pool(Store store, String type, String id) {
        return store.where("practiceQuestions", "Subtopic".equals(type) ? "subtopic" : "chapter", id);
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
    private static Backend.Response storeAnswer(Store store, Backend.Request req, JsonObject user, boolean challenge) {
        JsonObject body = req.json();
        JsonObject attempt = store.first("practiceAttempts", "_id", Store.str(body, "practiceAttemptId"));
        if (attempt == null) return notFound("practice attempt");
        JsonObject question = store.first("practiceQuestions", "_id", Store.str(body, "questionId"));
        if (question == null) return notFound("question");
        Set<String> chosen = new HashSet<>();
        if (body.has("options") && body.get("options").isJsonArray())
            for (JsonElement e : body.getAsJsonArray("options")) if (!e.isJsonNull()) chosen.add(e.getAsString());
        boolean correct = chosen.equals(right(question));
        JsonObject response = new JsonObject();
        response.add("practiceAttemptId", attempt.get("_id"));
        response.add("userId", user.get("_id"));
        response.add("questionId", question.get("_id"));
        if (attempt.has("challengeId")) response.add("challengeId", attempt.get("challengeId"));
        response.addProperty("correct", correct);
        response.addProperty("time", body.has("responseTime") && !body.get("responseTime").isJsonNull() ? body.get("responseTime").getAsInt() : 0);
        store.insert("practiceResponses", response);
        if (challenge && attempt.has("challengeId")) {
            JsonObject c = store.first("challenges", "_id", Store.str(attempt, "challengeId"));
            JsonObject me = c == null ? null : participantOf(c, Store.str(user, "_id"));
            Set<String> answered = new HashSet<>();
            for (JsonObject r : store.where("practiceResponses", "practiceAttemptId", Store.str(attempt, "_id"))) answered.add(Store.str(r, "questionId"));
            if (me != null && answered.size() >= c.getAsJsonArray("questions").size()) me.addProperty("acceptedAt", StudentRoutes.now());
        }
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.addProperty("correct", correct);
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

    /** A route for a signed-in user; anyone else is answered 401. */
    private static void on(Backend b, String path, UserRoute route) {
        b.on("POST", path, req -> {
            JsonObject user = AuthRoutes.sessionUser(b.store, req);
            return user == null ? Backend.status(401, Backend.error("Unauthenticated")) : route.handle(req, user);
        });
    }

    private interface UserRoute {
        Backend.Response handle(Backend.Request req, JsonObject user) throws Exception;
    }

    private static Backend.Response notFound(String what) {
        return Backend.status(404, Backend.error("No such " + what));
    }

    private static JsonObject one(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    /** One group of an analysis: {field: name, key: rows}. */
    private static JsonObject group(String field, String name, String key, JsonElement rows) {
        JsonObject o = new JsonObject();
        o.addProperty(field, name);
        o.add(key, rows);
        return o;
    }
}
