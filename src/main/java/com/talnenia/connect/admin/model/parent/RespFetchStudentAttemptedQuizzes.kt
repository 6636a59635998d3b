/*
 * Lists a student's attempted quizzes; each entry has the same quizId and attemptId fields that
 * ReqFetchQuizTopper and ReqFetchQuizSubjectAnalysis take.
 */
package com.talnenia.connect.admin.model.parent

data class RespFetchStudentAttemptedQuizzes(
    val quizData: List<QuizData>? = null
) {
    data class QuizData(
        val quizId: String? = null,
        val attemptId: String? = null,
        val quizName: String? = null,
        val courseName: String? = null,
        val studentTotalMarks: Double? = null,
        val quizTotalMarks: Double? = null
    )
}
