/*
 * Gson model of a reply with a type and a message, each null when missing.
 */
package com.talnenia.connect.model.selfonboarding

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespVerifyOtp(
    @SerializedName("type")
    var type: String? = null,
    @SerializedName("message")
    var message: String? = null
) : Serializable
