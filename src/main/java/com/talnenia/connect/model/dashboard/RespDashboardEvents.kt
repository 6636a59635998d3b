/*
 * One event with a title, a description, and scheduleStart and scheduleEnd kept as raw Strings.
 * descriptionLink is a nested object whose forStudent field is reached as
 * descriptionLink?.forStudent.
 */
package com.talnenia.connect.model.dashboard

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespDashboardEvents(
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("scheduleStart")
    var scheduleStart: String? = null,
    @SerializedName("scheduleEnd")
    var scheduleEnd: String? = null,
    @SerializedName("description")
    var description: String? = null,
    @SerializedName("descriptionLink")
    var descriptionLink: DescriptionLink? = null
) : Serializable {
    class DescriptionLink(
        @SerializedName("forStudent")
        var forStudent: String? = null
    ) : Serializable

}
