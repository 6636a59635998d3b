package com.talnenia.connect.model.attendance

import com.google.gson.annotations.SerializedName

class ReqAttendanceBatch(
    @SerializedName("orgId")
    var orgId: String? = null
)
