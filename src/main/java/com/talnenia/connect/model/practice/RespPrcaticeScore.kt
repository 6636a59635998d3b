/*
 * Practice score for one chapter. percent is typed as text, so Gson turns a JSON number such as 80
 * into "80".
 */
package com.talnenia.connect.model.practice

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespPrcaticeScore(
    @SerializedName("chapter")
    var chapter: String? = null,
    @SerializedName("percent")
    var percent: String? = null
) : Serializable
