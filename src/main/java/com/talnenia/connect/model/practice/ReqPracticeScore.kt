package com.talnenia.connect.model.practice

import com.google.gson.annotations.SerializedName

class ReqPracticeScore(
    @SerializedName("orgId")
    var orgId: String? = null
)
