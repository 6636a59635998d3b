package com.talnenia.connect.admin.model.batch

/** A batch a faculty member teaches. */
data class RespFacultyBatch(
    val id: String? = null,
    val name: String? = null,
    /** The ids of the batch's students. */
    val users: List<String>? = null
)
