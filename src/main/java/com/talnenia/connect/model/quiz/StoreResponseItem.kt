/*
 * One answer inside ReqStoreBulkResponse. It repeats the per-answer keys of ReqStoreQuizAnswer
 * without attemptId and quizId, which the bulk body carries once at its top level.
 */
package com.talnenia.connect.model.quiz

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class StoreResponseItem(
    @SerializedName("answer")
    var answer: String? = null,
    @SerializedName("questionId")
    var questionId: String? = null,
    @SerializedName("questionType")
    var questionType: String? = null,
    @SerializedName("responseTime")
    var responseTime: Long = 0,
    @SerializedName("options")
    var options: List<String>? = null
) : Serializable
