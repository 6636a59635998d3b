package com.talnenia.connect.quizrevamp.model.manage

/** A student's unfinished attempt of a running quiz. */
data class DataItem(
    val _id: String? = null,
    val userId: String? = null,
    val userName: String? = null
)
