/*
 * A batch with its present and total counts; both are nullable, so check them before computing a
 * ratio.
 */
package com.talnenia.connect.model.attendance

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespAttendanceBatch(
    @SerializedName("present")
    var present: Int? = null,
    @SerializedName("total")
    var total: Int? = null,
    @SerializedName("batch")
    var batch: String? = null
) : Serializable
