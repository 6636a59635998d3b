package com.talnenia.connect.admin.model.notification

/** A sent notification with its delivery counts. */
data class RespSentNotifications(
    val requestId: String? = null,
    val dataObject: NotificationObject? = null,
    val success: Int? = null,
    val failed: Int? = null,
    val scheduleAt: String? = null
)
