/*
 * Carries one batch's attendance for a date: a notify flag and one UserDetail row per user,
 * marking that user present or absent.
 */
package com.talnenia.connect.admin.model.attendance

data class ReqStoreBatchAttendance(
    var batchId: String? = null,
    var date: String? = null,
    var orgId: String? = null,
    var notify: Boolean? = null,
    var userDetails: List<UserDetail>? = null
) {
    data class UserDetail(
        var name: String? = null,
        var present: Boolean? = null,
        var userId: String? = null
    )
}
