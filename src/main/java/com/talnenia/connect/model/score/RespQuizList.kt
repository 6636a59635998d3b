package com.talnenia.connect.model.score

import com.google.gson.annotations.SerializedName

class RespQuizList(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("quizId")
    var quizId: String? = null
)
