package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName

class ReqFollowUser(
    @SerializedName("orgId")
    var orgId: String? = null,
    @SerializedName("to")
    var to: String? = null
)
