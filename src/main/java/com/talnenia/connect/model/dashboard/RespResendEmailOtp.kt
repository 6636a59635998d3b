/*
 * Holds only the server's message string, which is null when absent.
 */
package com.talnenia.connect.model.dashboard

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespResendEmailOtp(
    @SerializedName("message")
    var message: String? = null
) : Serializable
