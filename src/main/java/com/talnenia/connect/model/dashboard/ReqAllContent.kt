/*
 * Request body holding one orgId, null by default.
 */
package com.talnenia.connect.model.dashboard

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqAllContent(
    @SerializedName("orgId")
    var orgId: String? = null
) : Serializable
