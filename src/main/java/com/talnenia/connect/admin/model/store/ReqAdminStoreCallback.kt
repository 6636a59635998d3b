/*
 * Reports a completed store payment's gateway order id, payment id and signature so the server can
 * check them.
 */
package com.talnenia.connect.admin.model.store

data class ReqAdminStoreCallback(
    var orgId: String? = null,
    var razorpayOrderId: String? = null,
    var razorpayPaymentId: String? = null,
    var razorpaySignature: String? = null
)
