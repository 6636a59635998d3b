package com.talnenia.connect.model.qod

import com.google.gson.annotations.SerializedName

class ReqQod(
    @SerializedName("courseId")
    var courseId: String? = null,
    @SerializedName("date")
    var date: String? = null
)
