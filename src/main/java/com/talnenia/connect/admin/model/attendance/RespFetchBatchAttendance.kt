/*
 * Holds one attendance record for a batch and date, with a row per user. Each row has its own _id
 * besides the userId.
 */
package com.talnenia.connect.admin.model.attendance

data class RespFetchBatchAttendance(
    val _id: String? = null,
    val batchId: String? = null,
    val date: String? = null,
    val userDetails: List<UserDetail>? = null
) {
    data class UserDetail(
        val _id: String? = null,
        val userId: String? = null,
        val name: String? = null,
        val present: Boolean? = null
    )
}
