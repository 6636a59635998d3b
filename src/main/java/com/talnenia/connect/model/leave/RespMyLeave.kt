package com.talnenia.connect.model.leave

import com.google.gson.annotations.SerializedName

class RespMyLeave(
    @SerializedName("response")
    var response: List<ResponseItem>? = null
) {
    class ResponseItem(
        @SerializedName("from")
        var from: String? = null,
        @SerializedName("to")
        var to: String? = null,
        @SerializedName("reason")
        var reason: String? = null,
        @SerializedName("status")
        var status: String? = null
    )

}
