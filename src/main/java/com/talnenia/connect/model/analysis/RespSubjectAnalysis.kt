package com.talnenia.connect.model.analysis

import com.google.gson.annotations.SerializedName

class RespSubjectAnalysis(
    @SerializedName("correct")
    var correct: String? = null,
    @SerializedName("incorrect")
    var incorrect: String? = null,
    @SerializedName("subject")
    var subject: String? = null,
    @SerializedName("unattempted")
    var unattempted: String? = null
)
