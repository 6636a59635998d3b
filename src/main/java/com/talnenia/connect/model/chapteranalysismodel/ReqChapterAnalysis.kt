package com.talnenia.connect.model.chapteranalysismodel

import com.google.gson.annotations.SerializedName

class ReqChapterAnalysis(
    @SerializedName("attemptId")
    var attemptId: String? = null,
    @SerializedName("orgId")
    var orgId: String? = null
)
