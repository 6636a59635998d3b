/*
 * Request body for a complaint: an Int type code, an anonymous flag, the body text and orgId, all
 * nullable.
 */
package com.talnenia.connect.model.complain

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqStoreComplain(
    @SerializedName("type")
    var type: Int? = null,
    @SerializedName("anonymous")
    var anonymous: Boolean? = null,
    @SerializedName("body")
    var body: String? = null,
    @SerializedName("orgId")
    var orgId: String? = null
) : Serializable
