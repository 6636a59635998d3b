/*
 * Pairs one message with a list of numbers and an organisation.
 */
package com.talnenia.connect.admin.model.enquiry

data class ReqSendSms(
    var numbers: List<String>? = null,
    var message: String? = null,
    var org: String? = null
)
