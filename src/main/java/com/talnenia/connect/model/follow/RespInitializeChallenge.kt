package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Reply whose only field is practiceAttemptId, null when the key is missing.
 */
class RespInitializeChallenge(
    @SerializedName("practiceAttemptId")
    var practiceAttemptId: String? = null
) : Serializable
