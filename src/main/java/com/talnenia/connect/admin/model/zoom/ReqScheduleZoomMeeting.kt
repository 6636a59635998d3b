package com.talnenia.connect.admin.model.zoom

/** A live class to start now on the licence of [email], for the students of [batchIds]. */
data class ReqScheduleZoomMeeting(
    val orgId: String,
    val email: String? = null,
    val batchIds: List<String>? = null
)
