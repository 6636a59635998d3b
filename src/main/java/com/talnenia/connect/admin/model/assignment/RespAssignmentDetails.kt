package com.talnenia.connect.admin.model.assignment

data class RespAssignmentDetails(
    val _id: String? = null,
    val user: User? = null,
    val marks: Double? = null,
    val remarks: String? = null,
    val evaluated: Boolean? = null,
    val created_at: String? = null
) {
    data class User(
        val id: String? = null,
        val name: String? = null
    )
}
