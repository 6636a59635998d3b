package com.talnenia.connect.model.zoom

import com.google.gson.annotations.SerializedName

class RespZoomKey(
    @SerializedName("tokenA")
    var tokenA: String? = null,
    @SerializedName("tokenS")
    var tokenS: String? = null
)
