/*
 * One received notification: its id, title, text, banner image and creation time.
 */
package com.talnenia.connect.admin.model.notification

data class RespReceivedNotification(
    val _id: String? = null,
    val title: String? = null,
    val text: String? = null,
    val imageBanner: String? = null,
    val created_at: String? = null
)
