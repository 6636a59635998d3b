package com.talnenia.connect.model.fees

import com.google.gson.annotations.SerializedName

class ReqStudentfeeInit(
    @SerializedName("orgId")
    var orgId: String? = null,
    @SerializedName("studentFeeId")
    var studentFeeId: String? = null
)
