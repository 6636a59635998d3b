package com.talnenia.connect.admin.model.quiz

import com.google.gson.JsonObject

/** Publishes a quiz to batches; settings are sent back as the server gave them. */
data class ReqQuizPublish(
    var quizId: String? = null,
    var orgId: String? = null,
    var name: String? = null,
    var duration: Int? = null,
    var published: Boolean? = null,
    var settings: JsonObject? = null,
    var batches: List<BatchesItem>? = null
)
