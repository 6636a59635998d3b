package com.talnenia.connect.model.flagquestion

import com.google.gson.annotations.SerializedName

class ReqFlagQuestion(
    @SerializedName("comment")
    var comment: String? = null,
    @SerializedName("flagableId")
    var flagableId: String? = null,
    @SerializedName("flagableType")
    var flagableType: String? = null,
    @SerializedName("status")
    var status: Boolean = false,
    @SerializedName("orgId")
    var orgId: String? = null
)
