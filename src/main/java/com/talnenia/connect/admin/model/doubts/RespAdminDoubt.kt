package com.talnenia.connect.admin.model.doubts

/** A doubt in the admin's list: who asked it, what, when, and how many answers it has. */
data class RespAdminDoubt(
    val _id: String? = null,
    val description: String? = null,
    val subject: String? = null,
    val chapter: String? = null,
    val askedBy: String? = null,
    val created_at: String? = null,
    val answers: Int? = null
)
