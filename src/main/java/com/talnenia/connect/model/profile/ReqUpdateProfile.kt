package com.talnenia.connect.model.profile

import com.google.gson.annotations.SerializedName

class ReqUpdateProfile(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("extras")
    var extras: String? = null
)
