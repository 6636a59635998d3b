package com.talnenia.connect.model.payment

import com.google.gson.annotations.SerializedName

class RespTransactionInit(
    @SerializedName("amount")
    var amount: String? = null,
    @SerializedName("razorpayOrderId")
    var razorpayOrderId: String? = null
)
