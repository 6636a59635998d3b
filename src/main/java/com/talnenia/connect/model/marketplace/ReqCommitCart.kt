package com.talnenia.connect.model.marketplace

/** Completes a checked-out cart with what the payment returned. */
data class ReqCommitCart(
    val cartId: String,
    val orderId: String,
    val razorpay_payment_id: String?,
    val razorpay_signature: String?
)
