/*
 * Request body sending orgId and a products list of strings.
 */
package com.talnenia.connect.model.market

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqStoreCart(
    @SerializedName("orgId")
    var orgId: String? = null,
    @SerializedName("products")
    var products: List<String>? = null
) : Serializable
