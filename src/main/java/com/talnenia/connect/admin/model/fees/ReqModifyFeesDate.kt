/*
 * Carries a new amount, dates, payment type, description and status for the fee named by
 * studentFeeId.
 */
package com.talnenia.connect.admin.model.fees

data class ReqModifyFeesDate(
    var amount: Double? = null,
    var description: String? = null,
    var paymentDate: String? = null,
    var reminderDate: String? = null,
    var paymentType: String? = null,
    var status: Boolean? = null,
    var studentFeeId: String? = null
)
