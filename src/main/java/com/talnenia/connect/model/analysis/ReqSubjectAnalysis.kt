/*
 * Request body naming one attempt and one quiz by attemptId and quizId.
 */
package com.talnenia.connect.model.analysis

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqSubjectAnalysis(
    @SerializedName("attemptId")
    var attemptId: String? = null,
    @SerializedName("quizId")
    var quizId: String? = null
) : Serializable
