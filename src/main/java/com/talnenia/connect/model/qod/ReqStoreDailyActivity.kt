package com.talnenia.connect.model.qod

import com.google.gson.annotations.SerializedName

class ReqStoreDailyActivity(
    @SerializedName("courseId")
    var courseId: String? = null,
    @SerializedName("dailyDoseType")
    var dailyDoseType: Int = 0,
    @SerializedName("date")
    var date: String? = null
)
