/*
 * Holds the result of starting a fee payment, with every field nullable and defaulting to zero or
 * an empty string.
 */
package com.talnenia.parentmodule.model.fee

data class RespInitStudentFee(
    val amount: Int? = 0,
    val message: String? = "",
    val razorpayOrderId: String? = "",
    val transactionId: String? = ""
)
