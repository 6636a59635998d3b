package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName

class ReqMyFollowers(
    @SerializedName("orgId")
    var orgId: String? = null
)
