package com.talnenia.connect.model.content

import com.google.gson.annotations.SerializedName

class RespExtractUrlItem(
    @SerializedName("itag")
    var itag: String? = null,
    @SerializedName("url")
    var url: String? = null
)
