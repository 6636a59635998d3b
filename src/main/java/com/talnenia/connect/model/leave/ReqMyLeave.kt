package com.talnenia.connect.model.leave

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Request body naming a userId and orgId; both are nullable and start null.
 */
class ReqMyLeave(
    @SerializedName("userId")
    var userId: String? = null,
    @SerializedName("orgId")
    var orgId: String? = null
) : Serializable
