package com.talnenia.connect.model.payment

import com.google.gson.annotations.SerializedName

class ReqPaymentValidity(
    @SerializedName("setOrgId")
    var setOrgId: String? = null,
    @SerializedName("setUserId")
    var setUserId: String? = null
)
