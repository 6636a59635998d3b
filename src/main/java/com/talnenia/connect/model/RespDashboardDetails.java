package com.talnenia.connect.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RespDashboardDetails {
    @SerializedName("quizScores")
    private List<QuizScoresItem> quizScores;
    @SerializedName("attempts")
    private List<String> attempts;
    @SerializedName("feesRemaining")
    private List<FeesRemainingItem> feesRemaining;
    @SerializedName("attendance")
    private List<String> attendance;
    @SerializedName("doubts")
    private List<String> doubts;
    @SerializedName("answers")
    private List<String> answers;

    public List<QuizScoresItem> getQuizScores() {
        return quizScores;
    }

    public void setQuizScores(List<QuizScoresItem> quizScores) {
        this.quizScores = quizScores;
    }

    public List<String> getAttempts() {
        return attempts;
    }

    public void setAttempts(List<String> attempts) {
        this.attempts = attempts;
    }

    public List<FeesRemainingItem> getFeesRemaining() {
        return feesRemaining;
    }

    public void setFeesRemaining(List<FeesRemainingItem> feesRemaining) {
        this.feesRemaining = feesRemaining;
    }

    public List<String> getAttendance() {
        return attendance;
    }

    public void setAttendance(List<String> attendance) {
        this.attendance = attendance;
    }

    public List<String> getDoubts() {
        return doubts;
    }

    public void setDoubts(List<String> doubts) {
        this.doubts = doubts;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public void setAnswers(List<String> answers) {
        this.answers = answers;
    }

    public static class QuizScoresItem {
        @SerializedName("totalMarks")
        private String totalMarks;

        public String getTotalMarks() {
            return totalMarks;
        }

        public void setTotalMarks(String totalMarks) {
            this.totalMarks = totalMarks;
        }
    }

    public static class FeesRemainingItem {
        @SerializedName("due")
        private String due;

        public String getDue() {
            return due;
        }

        public void setDue(String due) {
            this.due = due;
        }
    }
}
