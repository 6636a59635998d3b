package com.talnenia.connect.model.score

import com.google.gson.annotations.SerializedName

class ReqQuizScoreList(
    @SerializedName("orgId")
    var orgId: String? = null,
    @SerializedName("quizId")
    var quizId: String? = null
)
