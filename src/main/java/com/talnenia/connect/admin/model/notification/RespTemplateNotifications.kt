/*
 * A saved template: its id and the NotificationObject content it holds.
 */
package com.talnenia.connect.admin.model.notification

data class RespTemplateNotifications(
    val _id: String? = null,
    val notificationObject: NotificationObject? = null
)
