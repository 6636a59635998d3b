package com.talnenia.connect.model.myinstitute

import com.google.gson.annotations.SerializedName

class ReqMyInstituteDetail(
    @SerializedName("orgId")
    var orgId: String? = null
)
