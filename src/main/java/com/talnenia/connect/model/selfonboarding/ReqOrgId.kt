package com.talnenia.connect.model.selfonboarding

import com.google.gson.annotations.SerializedName

class ReqOrgId(
    @SerializedName("size")
    var size: String? = null
)
