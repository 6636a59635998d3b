/*
 * Gson model holding one string under the JSON key acc.
 */
package com.talnenia.connect.model.stats.webchartstats

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespWebChartStats(
    @SerializedName("acc")
    var acc: String? = null
) : Serializable
