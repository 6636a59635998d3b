/*
 * Request body carrying one orgId. Unlike the types around it, it does not implement Serializable.
 */
package com.talnenia.connect.model.selfonboarding

import com.google.gson.annotations.SerializedName

class ReqOrgBatches(
    @SerializedName("orgId")
    var orgId: String? = null
)
