/*
 * Gson model of the items listed under key response. Each item has createdAt kept as a String, a
 * body, an Int type, and replies that carry only a body.
 */
package com.talnenia.connect.model.complain

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespFetchUserComplains(
    @SerializedName("response")
    var response: List<ResponseItem>? = null
) : Serializable {
    /**
     * expanded reads false when the JSON omits it, unlike the other fields, which default to null.
     */
    class ResponseItem(
        @SerializedName("createdAt")
        var createdAt: String? = null,
        @SerializedName("expanded")
        var expanded: Boolean? = false,
        @SerializedName("body")
        var body: String? = null,
        @SerializedName("replies")
        var replies: List<RepliesItem>? = null,
        @SerializedName("type")
        var type: Int? = null
    ) : Serializable {
        class RepliesItem(
            @SerializedName("body")
            var body: String? = null
        ) : Serializable

    }

}
