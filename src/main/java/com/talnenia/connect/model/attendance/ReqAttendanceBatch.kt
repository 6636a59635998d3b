/*
 * Request body carrying only orgId, null unless the caller sets it.
 */
package com.talnenia.connect.model.attendance

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqAttendanceBatch(
    @SerializedName("orgId")
    var orgId: String? = null
) : Serializable
