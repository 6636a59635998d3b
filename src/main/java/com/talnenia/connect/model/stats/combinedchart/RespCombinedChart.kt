package com.talnenia.connect.model.stats.combinedchart

import com.google.gson.annotations.SerializedName

class RespCombinedChart(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("responseTime")
    var responseTime: String? = null,
    @SerializedName("accuracy")
    var accuracy: String? = null
)
