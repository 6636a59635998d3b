/*
 * Request body with only orgId, the same shape as ReqMyFollowing.
 */
package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqMyFollowers(
    @SerializedName("orgId")
    var orgId: String? = null
) : Serializable
