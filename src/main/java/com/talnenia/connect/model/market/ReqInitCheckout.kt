package com.talnenia.connect.model.market

import com.google.gson.annotations.SerializedName

class ReqInitCheckout(
    @SerializedName("cartId")
    var cartId: String? = null,
    @SerializedName("orgId")
    var orgId: String? = null
)
