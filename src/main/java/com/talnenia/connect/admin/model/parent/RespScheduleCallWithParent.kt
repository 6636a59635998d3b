/*
 * Holds only the server's message text about the scheduled call.
 */
package com.talnenia.connect.admin.model.parent

data class RespScheduleCallWithParent(
    val message: String? = null
)
