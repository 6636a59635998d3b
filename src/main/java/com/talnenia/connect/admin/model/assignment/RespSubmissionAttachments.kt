package com.talnenia.connect.admin.model.assignment

/** What a student handed in for a homework: the files attached to the submission. */
data class RespSubmissionAttachments(
    val _id: String? = null,
    val attachements: List<AttachementsItem>? = null
)
