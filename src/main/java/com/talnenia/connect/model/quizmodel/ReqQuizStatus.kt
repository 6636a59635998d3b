package com.talnenia.connect.model.quizmodel

import com.google.gson.annotations.SerializedName

class ReqQuizStatus(
    @SerializedName("orgId")
    var orgId: String? = null,
    @SerializedName("quizId")
    var quizId: String? = null
)
