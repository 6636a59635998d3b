package com.talnenia.connect.model.attendance

import com.google.gson.annotations.SerializedName

class RespAttendanceBatch(
    @SerializedName("present")
    var present: String? = null,
    @SerializedName("total")
    var total: String? = null,
    @SerializedName("batch")
    var batch: String? = null
)
