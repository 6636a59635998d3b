/*
 * Request body carrying an orgId, which is left out of the JSON when null.
 */
package com.talnenia.connect.model.practice

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqFetchChallenges(
    @SerializedName("orgId")
    var orgId: String? = null
) : Serializable
