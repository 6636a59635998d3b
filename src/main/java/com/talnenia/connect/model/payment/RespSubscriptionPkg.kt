/*
 * One subscription package: _id, title, amount and validity, each a nullable string that is null
 * when its key is missing.
 */
package com.talnenia.connect.model.payment

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespSubscriptionPkg(
    @SerializedName("_id")
    var _id: String? = null,
    @SerializedName("title")
    var title: String? = null,
    @SerializedName("amount")
    var amount: String? = null,
    @SerializedName("validity")
    var validity: String? = null
) : Serializable
