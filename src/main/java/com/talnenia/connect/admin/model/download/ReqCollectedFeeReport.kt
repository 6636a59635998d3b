/*
 * Carries a dateRange string, start and end dates, and batch and organisation ids.
 */
package com.talnenia.connect.admin.model.download

data class ReqCollectedFeeReport(
    var dateRange: String? = null,
    var startDate: String? = null,
    var endDate: String? = null,
    var batchId: String? = null,
    var orgId: String? = null
)
