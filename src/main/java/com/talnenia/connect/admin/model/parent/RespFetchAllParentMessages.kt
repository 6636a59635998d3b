package com.talnenia.connect.admin.model.parent

/** A message thread (or a report, which may point at a quiz attempt); replies is the reply count. */
data class RespFetchAllParentMessages(
    val _id: String? = null,
    val message: String? = null,
    val askedBy: Person? = null,
    val askedTo: Person? = null,
    val replies: Int? = null,
    val quizId: String? = null,
    val attemptId: String? = null,
    val created_at: String? = null
) {
    data class Person(
        val _id: String? = null,
        val name: String? = null,
        val phone: String? = null
    )
}
