/*
 * Request body with only orgId, the same shape as ReqAllContent.
 */
package com.talnenia.connect.model.dashboard

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqAllVideos(
    @SerializedName("orgId")
    var orgId: String? = null
) : Serializable
