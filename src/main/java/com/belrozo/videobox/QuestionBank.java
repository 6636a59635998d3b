package com.belrozo.videobox;

import java.util.LinkedHashMap;
import java.util.Map;

/** The questions of a chat quiz by id. */
public class QuestionBank {
    private final Map<String, Question> questions = new LinkedHashMap<>();
    public QuestionBank add(Question q) { questions.put(q.getId(), q); return this; }
    public Question getQuestionById(String id) { return id == null ? null : questions.get(id); }
}
