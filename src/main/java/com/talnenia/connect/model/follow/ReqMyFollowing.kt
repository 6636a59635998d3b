package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName

class ReqMyFollowing(
    @SerializedName("orgId")
    var orgId: String? = null
)
