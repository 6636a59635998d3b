/*
 * Carries a date range, a batch and an organisation, all optional strings.
 */
package com.talnenia.connect.admin.model.fees

data class ReqPendingFees(
    var startDate: String? = null,
    var endDate: String? = null,
    var batchId: String? = null,
    var orgId: String? = null
)
