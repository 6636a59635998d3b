package com.talnenia.connect.model.practice.subtopic

import com.google.gson.annotations.SerializedName

class ReqSubtopic(
    @SerializedName("chapterId")
    var chapterId: String? = null
)
