/*
 * Holds only the server's message after a tutor payment is reported.
 */
package com.talnenia.connect.admin.model.tutorpayment

data class RespTutorPaymentCallBack(
    val message: String? = null
)
