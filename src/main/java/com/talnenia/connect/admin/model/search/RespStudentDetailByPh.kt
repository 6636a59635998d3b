package com.talnenia.connect.admin.model.search

/** A student found by phone, name or roll number, with the batch the match is in. */
data class RespStudentDetailByPh(
    val user: User? = null,
    val batch: Batch? = null
) {
    data class User(
        val _id: String? = null,
        val name: String? = null,
        val phone: String? = null,
        val deletedAt: String? = null
    )

    data class Batch(
        val _id: String? = null,
        val name: String? = null
    )
}
