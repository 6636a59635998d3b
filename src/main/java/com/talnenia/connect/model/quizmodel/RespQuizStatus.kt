/*
 * Quiz status response. status and isResume are boxed Booleans, null when absent, so compare them
 * with true. timeSpent arrives as text and must be parsed before arithmetic.
 */
package com.talnenia.connect.model.quizmodel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespQuizStatus(
    @SerializedName("status")
    var status: Boolean? = null,
    @SerializedName("attemptId")
    var attemptId: String? = null,
    @SerializedName("timeSpent")
    var timeSpent: String? = null,
    @SerializedName("isResume")
    var isResume: Boolean? = null,
    @SerializedName("userId")
    var userId: String? = null
) : Serializable
