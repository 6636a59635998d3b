package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName

class RespMyFollowing(
    @SerializedName("following")
    var following: List<String>? = null
)
