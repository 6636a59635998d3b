package com.talnenia.connect.model.quiz

import com.google.gson.annotations.SerializedName

class RespQuizQuestions(
    @SerializedName("data")
    var data: List<DataItem>? = null,
    @SerializedName("quiz")
    var quiz: Quiz? = null
) {
    class DataItem(
        @SerializedName("questions")
        var questions: List<QuestionsItem>? = null,
        @SerializedName("id")
        var id: String? = null,
        @SerializedName("body")
        var body: String? = null
    ) {
        class QuestionsItem(
            @SerializedName("id")
            var id: String? = null
        )

    }

    class Quiz(
        @SerializedName("isSuffle")
        var isSuffle: Boolean? = null
    )

}
