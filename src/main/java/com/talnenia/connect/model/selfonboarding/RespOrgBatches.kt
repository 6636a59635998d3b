package com.talnenia.connect.model.selfonboarding

import com.google.gson.annotations.SerializedName

class RespOrgBatches(
    @SerializedName("batches")
    var batches: String? = null
)
