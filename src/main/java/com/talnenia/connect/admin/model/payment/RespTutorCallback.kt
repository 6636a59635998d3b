/*
 * Holds only the server's message after a tutor-fee callback.
 */
package com.talnenia.connect.admin.model.payment

data class RespTutorCallback(
    val message: String? = null
)
