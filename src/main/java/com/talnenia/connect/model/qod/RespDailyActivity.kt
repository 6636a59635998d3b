package com.talnenia.connect.model.qod

import com.google.gson.annotations.SerializedName

class RespDailyActivity(
    @SerializedName("response")
    var response: List<ResponseItem>? = null,
    @SerializedName("_id")
    var _id: String? = null
) {
    class ResponseItem(
        @SerializedName("dailyDoseType")
        var dailyDoseType: String? = null
    )

}
