package com.talnenia.connect.model.chapteranalysismodel

import com.google.gson.annotations.SerializedName

class RespChapterAnalysis(
    @SerializedName("subject")
    var subject: String? = null,
    @SerializedName("chapters")
    var chapters: String? = null
)
