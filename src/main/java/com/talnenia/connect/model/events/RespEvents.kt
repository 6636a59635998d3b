/*
 * Gson model of one event: title and description, scheduleStart and scheduleEnd as raw strings,
 * and a joinUrl.
 */
package com.talnenia.connect.model.events

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * isExpanded defaults to false, and every parameter has a default, so a JSON reply without that
 * key leaves it false.
 */
class RespEvents(
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("scheduleStart")
    var scheduleStart: String? = null,
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("scheduleEnd")
    var scheduleEnd: String? = null,
    @SerializedName("joinUrl")
    var joinUrl: String? = null,
    @SerializedName("isExpanded")
    var isExpanded: Boolean? = false
) : Serializable
