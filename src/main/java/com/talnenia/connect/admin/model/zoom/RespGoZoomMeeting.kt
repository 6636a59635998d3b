package com.talnenia.connect.admin.model.zoom

/** A scheduled live class; streamStartUrl comes encrypted. */
data class RespGoZoomMeeting(
    val id: String? = null,
    val topic: String? = null,
    val email: String? = null,
    val startsAt: String? = null,
    val endsAt: String? = null,
    val streamStartUrl: String? = null
)
