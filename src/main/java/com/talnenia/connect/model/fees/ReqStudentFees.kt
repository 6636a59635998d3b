package com.talnenia.connect.model.fees

import com.google.gson.annotations.SerializedName

class ReqStudentFees(
    @SerializedName("orgId")
    var orgId: String? = null
)
