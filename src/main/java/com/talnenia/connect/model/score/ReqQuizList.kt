package com.talnenia.connect.model.score

import com.google.gson.annotations.SerializedName

class ReqQuizList(
    @SerializedName("orgId")
    var orgId: String? = null
)
