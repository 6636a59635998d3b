package com.talnenia.connect.model.market

import com.google.gson.annotations.SerializedName

class ReqStoreCart(
    @SerializedName("orgId")
    var orgId: String? = null,
    @SerializedName("products")
    var products: String? = null
)
