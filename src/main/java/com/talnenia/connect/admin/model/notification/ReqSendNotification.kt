package com.talnenia.connect.admin.model.notification

/**
 * A push notification to send now (no scheduleAt) or at scheduleAt, to the students of the chosen
 * batches or courses ([productType] "Batches" or "Courses"). A [requestId] edits the template or
 * scheduled notification it names.
 */
data class ReqSendNotification(
    val orgId: String? = null,
    val productType: String? = null,
    val productIds: List<String>? = null,
    val notificationObject: NotificationObject? = null,
    val scheduleAt: String? = null,
    val saveAsTemplate: Boolean? = null,
    val requestId: String? = null
)
