/*
 * Carries a batch id and from and to bounds, all kept as strings.
 */
package com.talnenia.connect.admin.model.attendance

data class ReqFetchBatchAttendance(
    var batchId: String? = null,
    var from: String? = null,
    var to: String? = null
)
