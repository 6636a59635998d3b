package com.talnenia.connect.model.batch

import com.google.gson.annotations.SerializedName

class ReqUserBatches(
    @SerializedName("orgId")
    var orgId: String? = null,
    @SerializedName("userId")
    var userId: String? = null
)
