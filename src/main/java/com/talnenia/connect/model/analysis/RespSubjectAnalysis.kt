/*
 * Per-subject counts of correct, incorrect and unattempted items; each boxed Int stays null, not
 * zero, when its key is missing.
 */
package com.talnenia.connect.model.analysis

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespSubjectAnalysis(
    @SerializedName("correct")
    var correct: Int? = null,
    @SerializedName("incorrect")
    var incorrect: Int? = null,
    @SerializedName("subject")
    var subject: String? = null,
    @SerializedName("unattempted")
    var unattempted: Int? = null
) : Serializable
