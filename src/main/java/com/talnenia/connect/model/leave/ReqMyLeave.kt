package com.talnenia.connect.model.leave

import com.google.gson.annotations.SerializedName

class ReqMyLeave(
    @SerializedName("userId")
    var userId: String? = null,
    @SerializedName("orgId")
    var orgId: String? = null
)
