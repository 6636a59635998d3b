package com.talnenia.connect.model.practice

import com.google.gson.annotations.SerializedName

class ReqChallengeDetails(
    @SerializedName("challengeId")
    var challengeId: String? = null
)
