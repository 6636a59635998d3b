/*
 * Gson request body whose only field is orgId, null until set.
 */
package com.talnenia.connect.model.doubts

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqMyDoubts(
    @SerializedName("orgId")
    var orgId: String? = null
) : Serializable
