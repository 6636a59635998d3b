/*
 * Gson request body whose only field is orgId, null until set.
 */
package com.talnenia.connect.model.myinstitute

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqMyInstituteDetail(
    @SerializedName("orgId")
    var orgId: String? = null
) : Serializable
