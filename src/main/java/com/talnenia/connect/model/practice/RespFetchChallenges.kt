package com.talnenia.connect.model.practice

import com.google.gson.annotations.SerializedName

class RespFetchChallenges(
    @SerializedName("users")
    var users: String? = null,
    @SerializedName("_id")
    var _id: String? = null,
    @SerializedName("practicableType")
    var practicableType: String? = null,
    @SerializedName("practicableId")
    var practicableId: String? = null
)
