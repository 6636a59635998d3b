package com.talnenia.connect.model.liveclasses

import java.io.Serializable

/** The payment order of a paid live lecture: amount in paise and the gateway's order id. */
data class RespCheckLiveLecture(
    val amount: Int? = null,
    val razorpayOrderId: String? = null
) : Serializable
