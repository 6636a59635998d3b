/*
 * Holds only the server's message after a reply is posted.
 */
package com.talnenia.connect.admin.model.parent

data class RespReplyToMessage(
    val message: String? = null
)
