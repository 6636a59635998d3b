package com.talnenia.connect.admin.model.feedback

/** The server's answer to a stored feedback or a complaint reply. */
data class RespFeedbackMessage(
    val messages: String? = null
)
