package com.talnenia.connect.model.market

import com.google.gson.annotations.SerializedName

class RespInitCheckout(
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("amount")
    var amount: String? = null,
    @SerializedName("razorpayOrderId")
    var razorpayOrderId: String? = null
)
