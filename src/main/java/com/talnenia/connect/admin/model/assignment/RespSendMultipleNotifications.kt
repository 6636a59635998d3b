/*
 * Has the same shape as the individual reply: one optional message string.
 */
package com.talnenia.connect.admin.model.assignment

data class RespSendMultipleNotifications(
    val message: String? = null
)
