/*
 * One student, by id and name, in a meeting's attendance list.
 */
package com.talnenia.connect.admin.model.zoom

data class RespStudentsAttendanceList(
    val userId: String? = null,
    val userName: String? = null
)
