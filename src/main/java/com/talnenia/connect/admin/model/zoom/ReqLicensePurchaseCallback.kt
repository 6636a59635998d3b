package com.talnenia.connect.admin.model.zoom

/** Reports a meeting-licence purchase; email is the account the licence is for. */
data class ReqLicensePurchaseCallback(
    var orgId: String? = null,
    var razorpayOrderId: String? = null,
    var razorpayPaymentId: String? = null,
    var razorpaySignature: String? = null,
    var email: String? = null
)
