/*
 * Holds only the server's totalUsers count, which may be null.
 */
package com.talnenia.connect.admin.model.notification

data class RespNotificationUsers(
    val totalUsers: Int? = null
)
