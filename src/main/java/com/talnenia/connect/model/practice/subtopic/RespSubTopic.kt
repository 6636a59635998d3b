package com.talnenia.connect.model.practice.subtopic

import com.google.gson.annotations.SerializedName

class RespSubTopic(
    @SerializedName("subTopics")
    var subTopics: List<SubTopicsItem>? = null,
    @SerializedName("chapter")
    var chapter: String? = null,
    @SerializedName("On")
    var `On`: String? = null
) {
    class SubTopicsItem(
        @SerializedName("_id")
        var _id: String? = null,
        @SerializedName("name")
        var name: String? = null
    )

}
