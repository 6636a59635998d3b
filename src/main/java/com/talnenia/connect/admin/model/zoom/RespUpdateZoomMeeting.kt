/*
 * Holds only the server's message after a meeting update.
 */
package com.talnenia.connect.admin.model.zoom

data class RespUpdateZoomMeeting(
    val message: String? = null
)
