package com.talnenia.connect.model.market

import com.google.gson.annotations.SerializedName

class RespStoreCart(
    @SerializedName("message")
    var message: String? = null
)
