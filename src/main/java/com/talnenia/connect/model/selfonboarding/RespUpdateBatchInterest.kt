package com.talnenia.connect.model.selfonboarding

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The server's answer to a change of the batch a registering student is interested in. */
class RespUpdateBatchInterest(
    @SerializedName("message")
    var message: String? = null
) : Serializable
