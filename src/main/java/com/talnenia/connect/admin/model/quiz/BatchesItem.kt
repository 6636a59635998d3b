package com.talnenia.connect.admin.model.quiz

/** One batch's schedule for a quiz. */
data class BatchesItem(
    var batchId: String? = null,
    var quizId: String? = null,
    var scheduleStart: String? = null,
    var scheduleEnd: String? = null
)
