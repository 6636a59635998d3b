/*
 * Response holding a single quizId, which is null if the key is missing.
 */
package com.talnenia.connect.model.qod

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespQod(
    @SerializedName("quizId")
    var quizId: String? = null
) : Serializable
