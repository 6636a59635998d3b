package com.talnenia.connect.admin.model.parent

/** A parent asking to be linked to a student. */
data class RespFetchParentPendingRequests(
    val parentId: String? = null,
    val parentName: String? = null,
    val parentPhone: String? = null,
    val userId: String? = null,
    val userName: String? = null,
    val userPhone: String? = null,
    val studentType: String? = null
)
