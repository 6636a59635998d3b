package com.talnenia.connect.model.practice.chapter

import com.google.gson.annotations.SerializedName

class ReqChapter(
    @SerializedName("setSubjectId")
    var setSubjectId: String? = null
)
