package com.talnenia.connect.admin.model.assignment

data class RespAssignmentDetails(
    val _id: String? = null,
    val user: User? = null,
    val marks: Double? = null,
    val remarks: String? = null,
    val evaluated: Boolean? = null,
    val created_at: String? = null,
    /** The homework's maximum marks; none for a homework without marks. */
    val assignmentTotalMarks: Double? = null
) {
    data class User(
        val id: String? = null,
        val name: String? = null
    )
}
