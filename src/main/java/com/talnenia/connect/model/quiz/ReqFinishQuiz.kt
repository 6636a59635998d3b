/*
 * Request body for finishing a quiz, with the keys of ReqStoreQuizAnswer plus type. responseTime
 * is a non-null Long, so it is always sent, as 0 when unset. By default Gson omits every other
 * field when it is null.
 */
package com.talnenia.connect.model.quiz

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqFinishQuiz(
    @SerializedName("answer")
    var answer: String? = null,
    @SerializedName("attemptId")
    var attemptId: String? = null,
    @SerializedName("questionId")
    var questionId: String? = null,
    @SerializedName("questionType")
    var questionType: String? = null,
    @SerializedName("responseTime")
    var responseTime: Long = 0,
    @SerializedName("quizId")
    var quizId: String? = null,
    @SerializedName("options")
    var options: List<String>? = null,
    @SerializedName("type")
    var type: String? = null
) : Serializable
