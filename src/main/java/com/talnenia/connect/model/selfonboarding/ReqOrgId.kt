/*
 * Request body with one string field, sent under the key size.
 */
package com.talnenia.connect.model.selfonboarding

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqOrgId(
    @SerializedName("size")
    var size: String? = null
) : Serializable
