/*
 * Request body with only orgId, the same shape as ReqMyFollowers.
 */
package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqMyFollower(
    @SerializedName("orgId")
    var orgId: String? = null
) : Serializable
