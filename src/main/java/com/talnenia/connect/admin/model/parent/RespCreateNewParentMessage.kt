/*
 * Returns the new thread's messageId together with the server's message text.
 */
package com.talnenia.connect.admin.model.parent

data class RespCreateNewParentMessage(
    val messageId: String? = null,
    val message: String? = null
)
