package com.talnenia.connect.model.analysis

import com.google.gson.annotations.SerializedName

class ReqSubjectAnalysis(
    @SerializedName("attemptId")
    var attemptId: String? = null,
    @SerializedName("quizId")
    var quizId: String? = null
)
