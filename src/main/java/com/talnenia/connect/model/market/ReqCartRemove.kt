package com.talnenia.connect.model.market

import com.google.gson.annotations.SerializedName

class ReqCartRemove(
    @SerializedName("productId")
    var productId: String? = null,
    @SerializedName("orgId")
    var orgId: String? = null
)
