package com.talnenia.connect.model

import com.google.gson.annotations.SerializedName

class RespResumeQuiz(
    @SerializedName("responses")
    var responses: List<ResponsesItem>? = null,
    @SerializedName("jeePatternVersion")
    var jeePatternVersion: String? = null,
    @SerializedName("questionId")
    var questionId: String? = null,
    @SerializedName("options")
    var options: List<String>? = null
) {
    class ResponsesItem(
        @SerializedName("questionId")
        var questionId: String? = null,
        @SerializedName("options")
        var options: String? = null,
        @SerializedName("answer")
        var answer: String? = null
    )

}
