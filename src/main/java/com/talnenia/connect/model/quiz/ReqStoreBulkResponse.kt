package com.talnenia.connect.model.quiz

import com.google.gson.annotations.SerializedName

class ReqStoreBulkResponse(
    @SerializedName("attemptId")
    var attemptId: String? = null,
    @SerializedName("quizId")
    var quizId: String? = null,
    @SerializedName("storeResponse")
    var storeResponse: String? = null
)
