package com.talnenia.connect.model.quiz

import com.google.gson.annotations.SerializedName

class ReqQuizQuestion(
    @SerializedName("quizId")
    var quizId: String? = null
)
