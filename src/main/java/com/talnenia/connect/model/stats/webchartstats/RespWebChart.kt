package com.talnenia.connect.model.stats.webchartstats

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespWebChart(
    @SerializedName("response")
    var response: String? = null,
    @SerializedName("subject")
    var subject: String? = null
) : Serializable
