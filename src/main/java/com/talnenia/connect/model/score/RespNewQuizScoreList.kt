/*
 * One score row. marks is a nullable Float, so a value such as 7.5 keeps its fraction, and
 * totalScores defaults to 0 when absent.
 */
package com.talnenia.connect.model.score

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespNewQuizScoreList(
    @SerializedName("marks")
    var marks: Float? = null,
    @SerializedName("totalScores")
    var totalScores: Int = 0,
    @SerializedName("name")
    var name: String? = null
) : Serializable
