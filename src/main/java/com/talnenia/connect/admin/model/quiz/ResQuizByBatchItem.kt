/*
 * Unlike most models here, every field is non-null and has a default: an empty string, an empty
 * list, zero or false.
 */
package com.talnenia.connect.admin.model.quiz

import com.google.gson.JsonObject

data class ResQuizByBatchItem(
    val batchId: String = "",
    val quizzes: List<Quizze> = emptyList()
) {
    data class Quizze(
        val quizId: QuizId = QuizId(),
        val scheduleStart: String = "",
        val scheduleEnd: String = ""
    )

    /**
     * settings stays a nullable JsonObject, the same type that ReqQuizPublish.settings sends back.
     */
    data class QuizId(
        val _id: String = "",
        val name: String = "",
        val duration: Int = 0,
        val published: Boolean = false,
        val settings: JsonObject? = null
    )
}
