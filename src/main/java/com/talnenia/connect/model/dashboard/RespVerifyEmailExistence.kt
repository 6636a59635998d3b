package com.talnenia.connect.model.dashboard

import com.google.gson.annotations.SerializedName

class RespVerifyEmailExistence(
    @SerializedName("registeredViaEmail")
    var registeredViaEmail: String? = null,
    @SerializedName("emailVerified")
    var emailVerified: String? = null,
    @SerializedName("email")
    var email: String? = null
)
