/*
 * Chat list item with type code 0 that stores a chosen answer, a level and an answered flag, and
 * can grade itself against a QuestionBank. The subtitle serves as the question id for that lookup,
 * so grading needs the subtitle set and setAnswered(true) called first.
 */
package com.belrozo.videobox.chat.item;

import us.zoom.androidlib.utils.ZmStringUtils;

import com.belrozo.videobox.Answer;
import com.belrozo.videobox.QuestionBank;
import com.belrozo.videobox.Question;

public class QuizItem extends AbstractChatItem {

    boolean answered = false;

    public QuizItem(String title) {
        this(title, null);
    }

    public QuizItem(String title, Answer answer) {
        this(title, answer, null);
    }

    public QuizItem(String title, Answer answer, String subtitle) {
        this(title, answer, subtitle, 0);
    }

    public QuizItem(String title, Answer answer, String subtitle, int level) {
        super(title, answer, subtitle);
        itemType = 0;
        this.level = level;
    }

    public void setAnswered(boolean isAnswered) {
        this.answered = isAnswered;
    }

    public boolean isAnswered() {
        return this.answered;
    }

    /**
     * Returns false when the question is missing, no answer is held, or the question has no right
     * answers. Otherwise it scans the right answers in order: a null entry ends the scan with
     * false, and an unanswered item never matches. Texts are compared with the case sensitivity
     * taken from the question. Example: an answered item with text "Paris" and right answers
     * "paris" then "Lyon" on a case-insensitive question matches on the first entry and returns
     * true.
     */
    public boolean isCorrect(QuestionBank bank) {
        Question question = bank.getQuestionById(getSubtitle());
        if (question == null) {
            return false;
        } else {
            if (getAnswer() == null) {
                return false;
            }
            int count = question.getRightAnswerCount();
            if (count == 0) {
                return false;
            }
            for (int i = 0; i < count; ++i) {
                Answer rightAnswer = question.getRightAnswerAt(i);
                if (rightAnswer == null) {
                    return false;
                }
                String selectedAnswer = getAnswer().getAnswerText();
                String rightAnswerText = rightAnswer.getTextAnswer();
                if (!isAnswered()) {
                    continue;
                }
                if (ZmStringUtils.isSameString(getAnswer().getAnswerText(), rightAnswer.getAnswerText(), question.isCaseSensitive())) {
                    return true;
                }
            }
        }
        return false;
    }

}
