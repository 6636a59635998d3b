/*
 * Adds reply text to the message thread named by messageId.
 */
package com.talnenia.connect.admin.model.parent

data class ReqReplyToMessage(
    var orgId: String? = null,
    var messageId: String? = null,
    var text: String? = null
)
