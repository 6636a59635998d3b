package com.talnenia.connect.model.stats.webchartstats

import com.google.gson.annotations.SerializedName

class RespWebChartStats(
    @SerializedName("acc")
    var acc: String? = null
)
