/*
 * Request body pairing a cartId with orgId, both nullable strings.
 */
package com.talnenia.connect.model.market

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqInitCheckout(
    @SerializedName("cartId")
    var cartId: String? = null,
    @SerializedName("orgId")
    var orgId: String? = null
) : Serializable
