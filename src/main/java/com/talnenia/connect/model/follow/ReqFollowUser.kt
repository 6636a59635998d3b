/*
 * Gson request body of two strings, orgId and to, both null by default.
 */
package com.talnenia.connect.model.follow

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqFollowUser(
    @SerializedName("orgId")
    var orgId: String? = null,
    @SerializedName("to")
    var to: String? = null
) : Serializable
