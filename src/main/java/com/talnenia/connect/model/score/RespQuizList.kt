/*
 * One quiz list entry pairing a name with its quizId, the key that ReqQuizScoreList and
 * ReqQuizStatus take.
 */
package com.talnenia.connect.model.score

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespQuizList(
    @SerializedName("name")
    var name: String? = null,
    @SerializedName("quizId")
    var quizId: String? = null
) : Serializable
