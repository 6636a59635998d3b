/*
 * Reply whose only field is a message string.
 */
package com.talnenia.connect.model.market

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RespCartRemove(
    @SerializedName("message")
    var message: String? = null
) : Serializable
