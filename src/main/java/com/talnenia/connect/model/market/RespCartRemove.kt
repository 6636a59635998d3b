package com.talnenia.connect.model.market

import com.google.gson.annotations.SerializedName

class RespCartRemove(
    @SerializedName("message")
    var message: String? = null
)
