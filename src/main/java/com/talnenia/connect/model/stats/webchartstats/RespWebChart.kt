package com.talnenia.connect.model.stats.webchartstats

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespWebChart(
    @SerializedName("response")
    var response: List<Point?>? = null,
    @SerializedName("subject")
    var subject: String? = null
) : Serializable {
    /** A subtopic's point on the scatter chart: answering speed against marks. */
    class Point(var subtopic: String? = null, var speed: Double? = null, var marks: Double? = null) : Serializable
}
