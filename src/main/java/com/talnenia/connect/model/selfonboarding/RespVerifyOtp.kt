package com.talnenia.connect.model.selfonboarding

import com.google.gson.annotations.SerializedName

class RespVerifyOtp(
    @SerializedName("type")
    var type: String? = null
)
