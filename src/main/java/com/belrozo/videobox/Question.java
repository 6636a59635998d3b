/*
 * Holds a question's id, its case flag and the right answers copied from the constructor's
 * arguments, read back one at a time by index.
 */
package com.belrozo.videobox;

import java.util.ArrayList;
import java.util.List;

/** A quiz question: its id, right answers and whether answers are compared case-sensitively. */
public class Question {
    private final String id;
    private final List<Answer> rightAnswers = new ArrayList<>();
    private final boolean caseSensitive;
    public Question(String id, boolean caseSensitive, Answer... rightAnswers) {
        this.id = id; this.caseSensitive = caseSensitive;
        for (Answer a : rightAnswers) this.rightAnswers.add(a);
    }
    public String getId() { return id; }
    public int getRightAnswerCount() { return rightAnswers.size(); }
    /**
     * An index below zero, or at or past the count, gives null instead of throwing; with no right
     * answers every index gives null.
     */
    public Answer getRightAnswerAt(int index) { return index >= 0 && index < rightAnswers.size() ? rightAnswers.get(index) : null; }
    public boolean isCaseSensitive() { return caseSensitive; }
}
