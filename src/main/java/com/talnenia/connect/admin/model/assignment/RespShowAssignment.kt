package com.talnenia.connect.admin.model.assignment

/** The admin's homework lists by state; each row opens the homework by its _id. */
data class RespShowAssignment(
    val ongoing: List<Assignment>? = null,
    val upcoming: List<Assignment>? = null,
    val completed: List<Assignment>? = null
) {
    data class Assignment(
        val _id: String? = null,
        val title: String? = null,
        val description: String? = null,
        val startDate: String? = null,
        val endDate: String? = null,
        val marks: Double? = null
    )
}
