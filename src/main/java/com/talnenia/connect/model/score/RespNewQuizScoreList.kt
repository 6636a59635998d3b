package com.talnenia.connect.model.score

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespNewQuizScoreList(
    @SerializedName("marks")
    var marks: String? = null,
    @SerializedName("totalScores")
    var totalScores: String? = null,
    @SerializedName("name")
    var name: String? = null
) : Serializable
