/*
 * Request body with a single orgId; by default Gson drops it when null.
 */
package com.talnenia.connect.model.practice

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqPracticeScore(
    @SerializedName("orgId")
    var orgId: String? = null
) : Serializable
