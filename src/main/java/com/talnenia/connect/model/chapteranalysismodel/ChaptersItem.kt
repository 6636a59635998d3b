/*
 * One chapter's results: correct and inCorrect counts (the key is spelled inCorrect), marks and
 * responseTime as doubles, and the chapter name nested in the JSON under _id.name.
 */
package com.talnenia.connect.model.chapteranalysismodel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ChaptersItem(
    @SerializedName("correct")
    var correct: Int? = null,
    @SerializedName("inCorrect")
    var inCorrect: Int? = null,
    @SerializedName("marks")
    var marks: Double? = null,
    @SerializedName("responseTime")
    var responseTime: Double? = null,
    @SerializedName("_id")
    var _id: Id? = null
) : Serializable {
    class Id(
        @SerializedName("name")
        var name: String? = null
    ) : Serializable

}
