package com.talnenia.connect.model.userrights

import com.google.gson.annotations.SerializedName

class ReqUserRights(
    @SerializedName("orgId")
    var orgId: String? = null,
    @SerializedName("platform")
    var platform: String? = null,
    @SerializedName("role")
    var role: Int = 0
)
