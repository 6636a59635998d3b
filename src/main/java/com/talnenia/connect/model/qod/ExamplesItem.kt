/*
 * Worked example used by RespConceptOfDay: a question body and its solution text.
 */
package com.talnenia.connect.model.qod

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ExamplesItem(
    @SerializedName("body")
    var body: String? = null,
    @SerializedName("solution")
    var solution: String? = null
) : Serializable
