package com.talnenia.connect.model.selfonboarding

import com.google.gson.annotations.SerializedName

class RespSelfRegister(
    @SerializedName("message")
    var message: String? = null
)
