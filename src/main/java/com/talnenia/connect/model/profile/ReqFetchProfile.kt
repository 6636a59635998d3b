/*
 * Request body for a profile fetch, scoped by one orgId.
 */
package com.talnenia.connect.model.profile

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqFetchProfile(
    @SerializedName("orgId")
    var orgId: String? = null
) : Serializable
