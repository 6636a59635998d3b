/*
 * Gson model of a reply. Every parameter has a default, so Kotlin emits a no-arg constructor, and
 * keys missing from the JSON keep the defaults.
 */
package com.talnenia.connect.model.selfonboarding

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespVerifyUser(
    @SerializedName("shouldRegister")
    var shouldRegister: Boolean = false,
    @SerializedName("batchId")
    var batchId: String = ""
) : Serializable
