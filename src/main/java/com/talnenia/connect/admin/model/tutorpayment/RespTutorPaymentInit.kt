/*
 * Returns the gateway order id for paying the tutor fee, along with a message.
 */
package com.talnenia.connect.admin.model.tutorpayment

data class RespTutorPaymentInit(
    val message: String? = null,
    val razorpayOrderId: String? = null
)
