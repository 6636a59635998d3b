package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName

class ReqMyFollower(
    @SerializedName("orgId")
    var orgId: String? = null
)
