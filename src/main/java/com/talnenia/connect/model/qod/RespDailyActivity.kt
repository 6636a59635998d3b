/*
 * Daily activity response: an _id and a list of entries. Each entry gives dailyDoseType as a boxed
 * Int, which is null when absent.
 */
package com.talnenia.connect.model.qod

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespDailyActivity(
    @SerializedName("response")
    var response: List<ResponseItem>? = null,
    @SerializedName("_id")
    var _id: String? = null
) : Serializable {
    class ResponseItem(
        @SerializedName("dailyDoseType")
        var dailyDoseType: Int? = null
    ) : Serializable

}
