/*
 * Keeps only the name key; Gson skips any other keys in the JSON.
 */
package com.talnenia.connect.model.dashboard

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespAllContent(
    @SerializedName("name")
    var name: String? = null
) : Serializable
