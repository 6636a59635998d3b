package com.talnenia.connect.model.payment

import com.google.gson.annotations.SerializedName

class ReqTransactionInit(
    @SerializedName("orgId")
    var orgId: String? = null,
    @SerializedName("subscriptionModelId")
    var subscriptionModelId: String? = null
)
