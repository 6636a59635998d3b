/*
 * Gson request body whose only field is orgId, null until set.
 */
package com.talnenia.connect.model.payment

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqSubscriptionPkg(
    @SerializedName("orgId")
    var orgId: String? = null
) : Serializable
