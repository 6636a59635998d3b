package com.talnenia.connect.admin.model.notification

/** a is the answer and q the question, in that order. */
data class FaqModel(
    val a: String? = null,
    val q: String? = null,
    var isExpanded: Boolean = false
)
