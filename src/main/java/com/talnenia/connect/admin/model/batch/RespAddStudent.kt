/*
 * Holds a reply message and a userId, either of which may be null.
 */
package com.talnenia.connect.admin.model.batch

data class RespAddStudent(
    val message: String? = null,
    val userId: String? = null
)
