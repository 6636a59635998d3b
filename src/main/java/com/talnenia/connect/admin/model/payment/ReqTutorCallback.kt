package com.talnenia.connect.admin.model.payment

/** Reports a tutor-fee payment the gateway completed, for the server to verify. */
data class ReqTutorCallback(
    var orgId: String? = null,
    var tutorFeeId: String? = null,
    var razorpay_order_id: String? = null,
    var razorpay_payment_id: String? = null,
    var razorpay_signature: String? = null
)
