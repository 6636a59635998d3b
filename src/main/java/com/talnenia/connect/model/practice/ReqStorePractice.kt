package com.talnenia.connect.model.practice

import com.google.gson.annotations.SerializedName

class ReqStorePractice(
    @SerializedName("options")
    var options: String? = null,
    @SerializedName("practiceAttemptId")
    var practiceAttemptId: String? = null,
    @SerializedName("questionId")
    var questionId: String? = null,
    @SerializedName("questionType")
    var questionType: String? = null,
    @SerializedName("responseTime")
    var responseTime: String? = null
)
