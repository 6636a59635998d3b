package com.talnenia.connect.admin.model.batch

/**
 * Carries a batch's _id with new values for name, courses, visibility and approval mode.
 */
data class ReqBatchUpdate(
    var _id: String? = null,
    var courseOffered: List<String>? = null,
    var instantApprove: Boolean? = null,
    var isPublic: Boolean? = null,
    var name: String? = null
)
