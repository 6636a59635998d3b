package com.talnenia.connect.model.fees

import com.google.gson.annotations.SerializedName

class RespStudentFeeInit(
    @SerializedName("razorpayOrderId")
    var razorpayOrderId: String? = null,
    @SerializedName("message")
    var message: String? = null
)
