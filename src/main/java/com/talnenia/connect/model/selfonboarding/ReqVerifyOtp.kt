package com.talnenia.connect.model.selfonboarding

import com.google.gson.annotations.SerializedName

class ReqVerifyOtp(
    @SerializedName("mobile")
    var mobile: String? = null,
    @SerializedName("otp")
    var otp: String? = null
)
