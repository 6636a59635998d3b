package com.talnenia.connect.model.stats.webchartstats

import com.google.gson.annotations.SerializedName

class RespWebChart(
    @SerializedName("response")
    var response: String? = null,
    @SerializedName("subject")
    var subject: String? = null
)
