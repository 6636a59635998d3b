package com.talnenia.connect.model

import com.google.gson.annotations.SerializedName

class ReqDashboardEvents(
    @SerializedName("orgId")
    var orgId: String? = null
)
