/*
 * The student's attempt and every topper's attempt use the same Attempt shape, so their scores
 * compare field by field.
 */
package com.talnenia.connect.admin.model.parent

/** A quiz's score for the student beside its toppers' scores. */
data class RespFetchQuizTopper(
    val quizName: String? = null,
    val quizTotalMarks: Double? = null,
    val totalQuestion: Int? = null,
    val userData: Attempt? = null,
    val toppersData: ToppersData? = null
) {
    /**
     * The totals of an attempt sit under settings.
     */
    data class Attempt(
        val _id: String? = null,
        val settings: Settings? = null
    )

    /**
     * Marks and the counts of correct, incorrect and unattempted questions for one attempt.
     */
    data class Settings(
        val totalMarks: Double? = null,
        val totalCorrect: Int? = null,
        val totalIncorrect: Int? = null,
        val totalUnattempted: Int? = null
    )

    data class ToppersData(
        val users: List<Topper>? = null
    )

    /**
     * attemptId holds a whole Attempt object, so a topper's marks arrive with it.
     */
    data class Topper(
        val userId: String? = null,
        val attemptId: Attempt? = null
    )
}
