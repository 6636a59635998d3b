package com.talnenia.connect.admin.model.parent

/** relation: 1 father, 2 mother, 3 guardian (as ParentProfileInfoActivity reads it). */
data class RespFetchAllParentsOfStudent(
    val parentId: String? = null,
    val parentName: String? = null,
    val parentPhone: String? = null,
    val avatar: String? = null,
    val email: String? = null,
    val occupation: String? = null,
    val relation: Int? = null
)
