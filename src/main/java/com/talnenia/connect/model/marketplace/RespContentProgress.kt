package com.talnenia.connect.model.marketplace

/** The learner's progress in a purchased course after a content is marked done; the review prompt rides on it. */
data class RespContentProgress(
    val progress: Double,
    val has_review: Boolean,
    val show_popup: Boolean,
    val inv_id: String?
)
