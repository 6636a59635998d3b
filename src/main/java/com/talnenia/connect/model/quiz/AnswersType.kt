/*
 * One recorded answer: status defaulting to 0, a mutable list of answer strings, time as a
 * nullable Long, and a type string.
 */
package com.talnenia.connect.model.quiz

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AnswersType(
    @SerializedName("status")
    var status: Int = 0,
    @SerializedName("answer")
    var answer: MutableList<String>? = null,
    @SerializedName("time")
    var time: Long? = null,
    @SerializedName("type")
    var type: String? = null
) : Serializable
