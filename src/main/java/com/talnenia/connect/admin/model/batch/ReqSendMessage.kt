/*
 * Pairs one message text with a list of phone numbers and an organisation.
 */
package com.talnenia.connect.admin.model.batch

data class ReqSendMessage(
    var message: String? = null,
    var phones: List<String>? = null,
    var org: String? = null
)
