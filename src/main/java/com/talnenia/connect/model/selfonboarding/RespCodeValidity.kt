package com.talnenia.connect.model.selfonboarding

import com.google.gson.annotations.SerializedName

class RespCodeValidity(
    @SerializedName("batchId")
    var batchId: String? = null,
    @SerializedName("orgId")
    var orgId: String? = null
)
