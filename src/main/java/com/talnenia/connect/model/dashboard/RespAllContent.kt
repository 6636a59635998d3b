package com.talnenia.connect.model.dashboard

import com.google.gson.annotations.SerializedName

class RespAllContent(
    @SerializedName("name")
    var name: String? = null
)
