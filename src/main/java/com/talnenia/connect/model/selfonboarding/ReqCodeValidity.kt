package com.talnenia.connect.model.selfonboarding

import com.google.gson.annotations.SerializedName

class ReqCodeValidity(
    @SerializedName("batchCode")
    var batchCode: String? = null,
    @SerializedName("orgCode")
    var orgCode: String? = null
)
