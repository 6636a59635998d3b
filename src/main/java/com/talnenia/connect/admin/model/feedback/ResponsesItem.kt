package com.talnenia.connect.admin.model.feedback

/** The answer given to one feedback question, matched to it by index and type. */
data class ResponsesItem(
    var index: Int? = null,
    var type: String? = null,
    var response: String? = null
)
