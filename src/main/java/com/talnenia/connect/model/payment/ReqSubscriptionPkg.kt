package com.talnenia.connect.model.payment

import com.google.gson.annotations.SerializedName

class ReqSubscriptionPkg(
    @SerializedName("orgId")
    var orgId: String? = null
)
