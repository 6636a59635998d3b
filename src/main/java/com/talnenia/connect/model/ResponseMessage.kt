package com.talnenia.connect.model

import com.google.gson.annotations.SerializedName

/** A server answer that carries a message, and a temporary token where a step hands one on (password reset). */
class ResponseMessage(
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("token")
    var token: String? = null
)
