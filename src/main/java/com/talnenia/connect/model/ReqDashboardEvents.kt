/*
 * Request body with a single orgId, null unless set.
 */
package com.talnenia.connect.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqDashboardEvents(
    @SerializedName("orgId")
    var orgId: String? = null
) : Serializable
