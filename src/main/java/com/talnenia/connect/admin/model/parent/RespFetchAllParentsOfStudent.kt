package com.talnenia.connect.admin.model.parent

data class RespFetchAllParentsOfStudent(
    val parentId: String? = null,
    val parentName: String? = null,
    val parentPhone: String? = null,
    val avatar: String? = null
)
