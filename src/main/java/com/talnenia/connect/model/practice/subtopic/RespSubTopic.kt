package com.talnenia.connect.model.practice.subtopic

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespSubTopic(
    @SerializedName("subTopics")
    var subTopics: List<SubTopicsItem> = arrayListOf(),
    @SerializedName("chapter")
    var chapter: String? = null,
    @SerializedName("On")
    var `On`: String? = null
) : Serializable {
    class SubTopicsItem(
        @SerializedName("_id")
        var _id: String? = null,
        @SerializedName("name")
        var name: String? = null
    ) : Serializable

}
