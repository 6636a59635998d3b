/*
 * Date split into date, day and month parts, each a nullable string mapped to its own key.
 */
package com.talnenia.connect.model.qod

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DateModel(
    @SerializedName("date")
    var date: String? = null,
    @SerializedName("day")
    var day: String? = null,
    @SerializedName("month")
    var month: String? = null
) : Serializable
