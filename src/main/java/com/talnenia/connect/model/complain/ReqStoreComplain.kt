package com.talnenia.connect.model.complain

import com.google.gson.annotations.SerializedName

class ReqStoreComplain(
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("anonymous")
    var anonymous: String? = null,
    @SerializedName("body")
    var body: String? = null,
    @SerializedName("orgId")
    var orgId: String? = null
)
