package com.talnenia.connect.admin.model.quiz

import java.io.Serializable

/** A quiz scheduled in a batch; handed between screens in a Bundle. */
data class OngoingItem(
    val _id: String? = null,
    val batchId: String? = null,
    val scheduleStart: String? = null,
    val scheduleEnd: String? = null,
    val quizDetails: QuizDetails? = null
) : Serializable {
    data class QuizDetails(
        val _id: String? = null,
        val name: String? = null,
        val instructions: String? = null
    ) : Serializable
}
