/*
 * Request body with only orgId, the same shape as ReqMyFollower.
 */
package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqPending(
    @SerializedName("orgId")
    var orgId: String? = null
) : Serializable
