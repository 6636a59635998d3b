package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Reply carrying one id, read from the JSON key _id.
 */
class RespStoreChallenge(
    @SerializedName("_id")
    var _id: String? = null
) : Serializable
