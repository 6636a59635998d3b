/*
 * Pairs a list of ids with a single present flag shared by all of them.
 */
package com.talnenia.connect.admin.model.attendance

data class ReqUpdateBatchAttendance(
    var ids: List<String>? = null,
    var present: Boolean? = null
)
