package com.talnenia.connect.model.payment

import com.google.gson.annotations.SerializedName

class RespInitPublicPaymentGateway(
    @SerializedName("razorpayOrderId")
    var razorpayOrderId: String? = null,
    @SerializedName("amount")
    var amount: String? = null
)
