/*
 * Holds a question and its answer plus a settable isExpanded flag, which starts false.
 */
package com.talnenia.connect.admin.model.csm

data class Question(
    val question: String? = null,
    val answer: String? = null,
    var isExpanded: Boolean = false
)
