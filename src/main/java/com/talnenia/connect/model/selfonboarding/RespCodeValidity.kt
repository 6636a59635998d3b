/*
 * Code check response carrying a batchId and an orgId, each null when its key is missing.
 */
package com.talnenia.connect.model.selfonboarding

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespCodeValidity(
    @SerializedName("batchId")
    var batchId: String? = null,
    @SerializedName("orgId")
    var orgId: String? = null
) : Serializable
