/*
 * Holds feedback questions by index and type, each with a list of answers that may contain nulls.
 */
package com.talnenia.connect.admin.model.feedback

data class RespFetchAdminFeedbackV2(
    val questions: List<Question?>? = null
) {
    data class Question(
        val index: Int? = null,
        val type: String? = null,
        val question: String? = null,
        val answer: List<String?>? = null
    )
}
