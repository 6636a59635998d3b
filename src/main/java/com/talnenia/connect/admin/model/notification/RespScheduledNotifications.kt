/*
 * A scheduled notification; ReqSendNotification takes its requestId to edit it.
 */
package com.talnenia.connect.admin.model.notification

data class RespScheduledNotifications(
    val requestId: String? = null,
    val dataObject: NotificationObject? = null,
    val scheduleAt: String? = null
)
