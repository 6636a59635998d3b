package com.talnenia.connect.model.friends

import com.google.gson.annotations.SerializedName

class ReqUserList(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("orgId")
    var orgId: String? = null
)
