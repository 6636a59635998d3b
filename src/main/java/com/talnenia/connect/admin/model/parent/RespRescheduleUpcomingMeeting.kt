/*
 * Holds only the server's message text about the rescheduling.
 */
package com.talnenia.connect.admin.model.parent

data class RespRescheduleUpcomingMeeting(
    val message: String? = null
)
