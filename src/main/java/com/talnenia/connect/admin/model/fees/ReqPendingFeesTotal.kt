/*
 * Has the same four fields as ReqPendingFees, kept as a separate type.
 */
package com.talnenia.connect.admin.model.fees

data class ReqPendingFeesTotal(
    var startDate: String? = null,
    var endDate: String? = null,
    var batchId: String? = null,
    var orgId: String? = null
)
