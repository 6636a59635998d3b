package com.talnenia.connect.model.dashboard

import com.google.gson.annotations.SerializedName

class ReqAllContent(
    @SerializedName("orgId")
    var orgId: String? = null
)
