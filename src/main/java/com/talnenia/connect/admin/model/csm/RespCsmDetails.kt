/*
 * Holds a support call number, lists of concern and issue types, FAQ and top-question lists of
 * Question items, and in userId a full User object rather than an id.
 */
package com.talnenia.connect.admin.model.csm

data class RespCsmDetails(
    val supportCallNumber: String? = null,
    val concernTypeList: List<String>? = null,
    val issueTypeList: List<String>? = null,
    val faqs: List<Question>? = null,
    val topQuestions: List<Question>? = null,
    val userId: User? = null
) {
    /** The institute's success manager, reached by phone. */
    data class User(
        val _id: String? = null,
        val name: String? = null,
        val phone: String? = null
    )
}
