/*
 * Records a daily activity for a course and a date. dailyDoseType is a non-null Int, so it is
 * always sent, as 0 when never set.
 */
package com.talnenia.connect.model.qod

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqStoreDailyActivity(
    @SerializedName("courseId")
    var courseId: String? = null,
    @SerializedName("dailyDoseType")
    var dailyDoseType: Int = 0,
    @SerializedName("date")
    var date: String? = null
) : Serializable
