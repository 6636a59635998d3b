package com.talnenia.connect.model.quiz

import com.google.gson.annotations.SerializedName

class AnswersType(
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("answer")
    var answer: List<String>? = null,
    @SerializedName("type")
    var type: String? = null
)
