/*
 * Gson model of a reply carrying only a message, which is null when absent.
 */
package com.talnenia.connect.model.selfonboarding

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespSelfRegister(
    @SerializedName("message")
    var message: String? = null
) : Serializable
