package com.talnenia.connect.model.quiz

import com.google.gson.annotations.SerializedName

class RespQuizQuestions(
    @SerializedName("data")
    var data: List<DataItem>? = null,
    @SerializedName("quiz")
    var quiz: Quiz? = null
) {
    class Quiz(
        @SerializedName("isSuffle")
        var isSuffle: Boolean? = null
    )

}
