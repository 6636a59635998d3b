package com.talnenia.connect.model.quizmodel

import com.google.gson.annotations.SerializedName

class ReqResumeQuiz(
    @SerializedName("attemptId")
    var attemptId: String? = null,
    @SerializedName("userId")
    var userId: String? = null
)
