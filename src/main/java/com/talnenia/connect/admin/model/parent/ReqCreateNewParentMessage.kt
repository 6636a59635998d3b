package com.talnenia.connect.admin.model.parent

/** A new thread: message goes to askedTo (a parent, or a tutor when a parent writes). */
data class ReqCreateNewParentMessage(
    var orgId: String? = null,
    var message: String? = null,
    var askedTo: String? = null,
    var studentId: String? = null
)
