/*
 * Request body naming one challenge by challengeId; Gson leaves a null id out by default.
 */
package com.talnenia.connect.model.practice

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqChallengeDetails(
    @SerializedName("challengeId")
    var challengeId: String? = null
) : Serializable
