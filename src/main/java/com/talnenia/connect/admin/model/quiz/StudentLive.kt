package com.talnenia.connect.admin.model.quiz

/** A student taking a quiz live; type is "web" or "mobile". */
data class StudentLive(
    var name: String? = null,
    var finished: Boolean? = null,
    var type: String? = null
)
