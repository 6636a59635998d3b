/*
 * Same data as ReqTutorCallback, but with camelCase gateway field names instead of underscored
 * ones.
 */
package com.talnenia.connect.admin.model.tutorpayment

data class ReqTutorPaymentcallBack(
    var orgId: String? = null,
    var razorpayOrderId: String? = null,
    var razorpayPaymentId: String? = null,
    var razorpaySignature: String? = null,
    var tutorFeeId: String? = null
)
