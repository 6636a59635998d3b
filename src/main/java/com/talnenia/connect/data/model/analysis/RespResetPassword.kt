/*
 * Holds one Gson-mapped message field from the server, null when it is absent.
 */
package com.talnenia.connect.data.model.analysis

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespResetPassword(
    @SerializedName("message")
    var message: String? = null
) : Serializable
