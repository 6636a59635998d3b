package com.talnenia.connect.model.leave

import com.google.gson.annotations.SerializedName

class ReqRequestLeave(
    @SerializedName("to")
    var to: String? = null,
    @SerializedName("from")
    var from: String? = null,
    @SerializedName("orgId")
    var orgId: String? = null,
    @SerializedName("reason")
    var reason: String? = null
)
