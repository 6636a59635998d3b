package com.talnenia.connect.model.chapteranalysismodel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ChaptersItem(
    @SerializedName("correct")
    var correct: String? = null,
    @SerializedName("inCorrect")
    var inCorrect: String? = null,
    @SerializedName("marks")
    var marks: String? = null,
    @SerializedName("responseTime")
    var responseTime: String? = null,
    @SerializedName("_id")
    var _id: Id? = null
) : Serializable {
    class Id(
        @SerializedName("name")
        var name: String? = null
    ) : Serializable

}
