/*
 * Request body for a quiz list, scoped by one orgId.
 */
package com.talnenia.connect.model.score

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqQuizList(
    @SerializedName("orgId")
    var orgId: String? = null
) : Serializable
