package com.talnenia.connect.model.complain

import com.google.gson.annotations.SerializedName

class RespFetchUserComplains(
    @SerializedName("response")
    var response: List<ResponseItem>? = null
) {
    class ResponseItem(
        @SerializedName("createdAt")
        var createdAt: String? = null,
        @SerializedName("expanded")
        var expanded: String? = null,
        @SerializedName("body")
        var body: String? = null,
        @SerializedName("replies")
        var replies: List<RepliesItem>? = null,
        @SerializedName("type")
        var type: String? = null
    ) {
        class RepliesItem(
            @SerializedName("body")
            var body: String? = null
        )

    }

}
