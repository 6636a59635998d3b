/*
 * Gson model of one named chart entry that pairs a responseTime with an accuracy, each null when
 * omitted.
 */
package com.talnenia.connect.model.stats.combinedchart

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespCombinedChart(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("responseTime")
    var responseTime: Double? = null,
    @SerializedName("accuracy")
    var accuracy: Double? = null
) : Serializable
