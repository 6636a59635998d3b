package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName

class RespMyFollower(
    @SerializedName("followers")
    var followers: List<String>? = null
)
