package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName

class RespStoreChallenge(
    @SerializedName("_id")
    var _id: String? = null
)
