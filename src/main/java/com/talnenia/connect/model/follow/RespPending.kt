package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName

class RespPending(
    @SerializedName("following")
    var following: List<String>? = null
)
