package com.talnenia.connect.admin.model.notification

/** The server's answer to a sent or scheduled notification. */
data class RespSendNotification(
    val response: Response? = null
) {
    data class Response(
        val message: String? = null,
        val success: Int? = null,
        val failed: Int? = null
    )
}
