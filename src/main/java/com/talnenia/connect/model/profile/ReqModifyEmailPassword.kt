package com.talnenia.connect.model.profile

import com.google.gson.annotations.SerializedName

class ReqModifyEmailPassword(
    @SerializedName("email")
    var email: String? = null,
    @SerializedName("phone")
    var phone: String? = null,
    @SerializedName("otp")
    var otp: String? = null,
    @SerializedName("userId")
    var userId: String? = null
)
