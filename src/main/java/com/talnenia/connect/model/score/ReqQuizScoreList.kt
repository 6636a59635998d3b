/*
 * Request body for the scores of one quiz, keyed by orgId and quizId.
 */
package com.talnenia.connect.model.score

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqQuizScoreList(
    @SerializedName("orgId")
    var orgId: String? = null,
    @SerializedName("quizId")
    var quizId: String? = null
) : Serializable
