package com.talnenia.connect.data.model.analysis

import com.google.gson.annotations.SerializedName

class RespResetPassword(
    @SerializedName("message")
    var message: String? = null
)
