/*
 * Holds only an optional message string, like the other plain replies here.
 */
package com.talnenia.connect.admin.model.batch

data class RespApprovePendingStudents(
    val message: String? = null
)
