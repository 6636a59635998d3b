/*
 * Quiz questions response: the DataItem list plus a quiz object whose isSuffle flag is a boxed
 * Boolean, null when absent.
 */
package com.talnenia.connect.model.quiz

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespQuizQuestions(
    @SerializedName("data")
    var data: List<DataItem>? = null,
    @SerializedName("quiz")
    var quiz: Quiz? = null
) : Serializable {
    class Quiz(
        @SerializedName("isSuffle")
        var isSuffle: Boolean? = null
    ) : Serializable

}
