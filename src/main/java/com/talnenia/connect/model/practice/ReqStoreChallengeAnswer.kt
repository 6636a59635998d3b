/*
 * Request body storing one challenge answer: attempt id, question id and type, the options strings
 * as a list, and responseTime as a boxed Int. By default Gson omits any field left null from the
 * JSON.
 */
package com.talnenia.connect.model.practice

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqStoreChallengeAnswer(
    @SerializedName("practiceAttemptId")
    var practiceAttemptId: String? = null,
    @SerializedName("options")
    var options: List<String>? = null,
    @SerializedName("questionId")
    var questionId: String? = null,
    @SerializedName("responseTime")
    var responseTime: Int? = null,
    @SerializedName("questionType")
    var questionType: String? = null
) : Serializable
