/*
 * Gson model of a dashboard answer made of six lists, each read from the JSON key of the same name
 * and left null when that key is absent. attempts, doubts and answers share CountItem, which
 * exposes only an Integer quizzes. Each of the other three lists has its own item type with one
 * field. The item classes are static nested, so each can be created without an outer
 * RespDashboardDetails. CountItem and AttendanceItem have getters but no setters, so only
 * deserialization fills them.
 */
package com.talnenia.connect.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RespDashboardDetails implements Serializable {
    @SerializedName("quizScores")
    private List<QuizScoresItem> quizScores;
    @SerializedName("attempts")
    private List<CountItem> attempts;
    @SerializedName("feesRemaining")
    private List<FeesRemainingItem> feesRemaining;
    @SerializedName("attendance")
    private List<AttendanceItem> attendance;
    @SerializedName("doubts")
    private List<CountItem> doubts;
    @SerializedName("answers")
    private List<CountItem> answers;

    public List<QuizScoresItem> getQuizScores() {
        return quizScores;
    }

    public void setQuizScores(List<QuizScoresItem> quizScores) {
        this.quizScores = quizScores;
    }

    public List<CountItem> getAttempts() {
        return attempts;
    }

    public void setAttempts(List<CountItem> attempts) {
        this.attempts = attempts;
    }

    public List<FeesRemainingItem> getFeesRemaining() {
        return feesRemaining;
    }

    public void setFeesRemaining(List<FeesRemainingItem> feesRemaining) {
        this.feesRemaining = feesRemaining;
    }

    public List<AttendanceItem> getAttendance() {
        return attendance;
    }

    public void setAttendance(List<AttendanceItem> attendance) {
        this.attendance = attendance;
    }

    public List<CountItem> getDoubts() {
        return doubts;
    }

    public void setDoubts(List<CountItem> doubts) {
        this.doubts = doubts;
    }

    public List<CountItem> getAnswers() {
        return answers;
    }

    public void setAnswers(List<CountItem> answers) {
        this.answers = answers;
    }

    /**
     * totalMarks arrives as a String, so arithmetic needs parsing first; an absent key leaves it
     * null.
     */
    public static class QuizScoresItem implements Serializable {
        @SerializedName("totalMarks")
        private String totalMarks;

        public String getTotalMarks() {
            return totalMarks;
        }

        public void setTotalMarks(String totalMarks) {
            this.totalMarks = totalMarks;
        }
    }

    /**
     * due is also kept as a String rather than a number.
     */
    public static class FeesRemainingItem implements Serializable {
        @SerializedName("due")
        private String due;

        public String getDue() {
            return due;
        }

        public void setDue(String due) {
            this.due = due;
        }
    }
    /** A count of one kind (quizzes attempted, doubts asked or answered) for one period. */
    public static class CountItem implements Serializable {
        /**
         * Boxed Integer: a missing or null quizzes stays null rather than 0, so check it before
         * unboxing.
         */
        @SerializedName("quizzes")
        private Integer quizzes;

        public Integer getQuizzes() {
            return quizzes;
        }
    }

    /** One attendance day of the student. */
    public static class AttendanceItem implements Serializable {
        /**
         * Boxed Boolean, so a day without the key reads as null, which is neither true nor false.
         */
        @SerializedName("present")
        private Boolean present;

        public Boolean getPresent() {
            return present;
        }
    }
}
