/*
 * Holds a marks value and remarks, either of which may be null.
 */
package com.talnenia.connect.admin.model.assignment

data class RespFetchStudentAssignmentReport(
    val marks: Double? = null,
    val remarks: String? = null
)
