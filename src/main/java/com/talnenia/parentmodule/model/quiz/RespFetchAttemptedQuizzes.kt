/*
 * Models attempted quizzes as a list of entries holding the attempt id, marks and percentage, each
 * nullable with empty or zero defaults.
 */
package com.talnenia.parentmodule.model.quiz

data class RespFetchAttemptedQuizzes(
    var quizData: List<QuizData>? = emptyList()
) {
    data class QuizData(
        var attemptId: String? = "",
        var created_at: String? = "",
        var percentage: Double? = 0.0,
        var quizId: String? = "",
        var quizName: String? = "",
        var quizTotalMarks: Double? = 0.0,
        var studentTotalMarks: Double? = 0.0
    )
}
