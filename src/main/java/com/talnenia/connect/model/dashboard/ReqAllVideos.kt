package com.talnenia.connect.model.dashboard

import com.google.gson.annotations.SerializedName

class ReqAllVideos(
    @SerializedName("orgId")
    var orgId: String? = null
)
