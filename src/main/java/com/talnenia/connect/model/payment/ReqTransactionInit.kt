/*
 * Request body pairing orgId with a subscriptionModelId; both are nullable strings defaulting to
 * null.
 */
package com.talnenia.connect.model.payment

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqTransactionInit(
    @SerializedName("orgId")
    var orgId: String? = null,
    @SerializedName("subscriptionModelId")
    var subscriptionModelId: String? = null
) : Serializable
