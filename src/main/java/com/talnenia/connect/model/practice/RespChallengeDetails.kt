package com.talnenia.connect.model.practice

import com.google.gson.annotations.SerializedName

class RespChallengeDetails(
    @SerializedName("questions")
    var questions: String? = null
)
