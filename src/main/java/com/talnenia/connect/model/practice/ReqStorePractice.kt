/*
 * Request body with the same five keys as ReqStoreChallengeAnswer. Declaring them in a different
 * order only changes the order of keys in the JSON, since each key comes from @SerializedName.
 */
package com.talnenia.connect.model.practice

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqStorePractice(
    @SerializedName("options")
    var options: List<String>? = null,
    @SerializedName("practiceAttemptId")
    var practiceAttemptId: String? = null,
    @SerializedName("questionId")
    var questionId: String? = null,
    @SerializedName("questionType")
    var questionType: String? = null,
    @SerializedName("responseTime")
    var responseTime: Int? = null
) : Serializable
