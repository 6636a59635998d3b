package com.talnenia.connect.model.dashboard

import com.google.gson.annotations.SerializedName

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
) {
    class DescriptionLink(
        @SerializedName("forStudent")
        var forStudent: String? = null
    )

}
