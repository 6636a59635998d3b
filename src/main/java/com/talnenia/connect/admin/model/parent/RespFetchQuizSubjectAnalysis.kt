package com.talnenia.connect.admin.model.parent

/** One subject of an attempted quiz; time is in seconds. */
data class RespFetchQuizSubjectAnalysis(
    val subject: String? = null,
    val marks: Double? = null,
    val totalQuizMarks: Double? = null,
    val time: Int? = null,
    val correct: Int? = null,
    val incorrect: Int? = null,
    val unattempted: Int? = null,
    val totalQuestion: Int? = null
)
