/*
 * Request body asking for a quiz status, keyed by orgId and quizId.
 */
package com.talnenia.connect.model.quizmodel

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqQuizStatus(
    @SerializedName("orgId")
    var orgId: String? = null,
    @SerializedName("quizId")
    var quizId: String? = null
) : Serializable
