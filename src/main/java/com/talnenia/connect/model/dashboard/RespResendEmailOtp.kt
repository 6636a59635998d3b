package com.talnenia.connect.model.dashboard

import com.google.gson.annotations.SerializedName

class RespResendEmailOtp(
    @SerializedName("message")
    var message: String? = null
)
