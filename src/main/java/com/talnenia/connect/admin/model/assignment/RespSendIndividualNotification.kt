/*
 * Holds only a message string, which defaults to null.
 */
package com.talnenia.connect.admin.model.assignment

data class RespSendIndividualNotification(
    val message: String? = null
)
