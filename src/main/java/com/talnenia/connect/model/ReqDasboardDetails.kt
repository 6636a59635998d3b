package com.talnenia.connect.model

import com.google.gson.annotations.SerializedName

class ReqDasboardDetails(
    @SerializedName("setOrgId")
    var setOrgId: String? = null,
    @SerializedName("orgId")
    var orgId: String? = null
)
