package com.talnenia.connect.model.doubts

import com.google.gson.annotations.SerializedName

class ReqMyDoubts(
    @SerializedName("orgId")
    var orgId: String? = null
)
