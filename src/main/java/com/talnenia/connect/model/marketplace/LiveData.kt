package com.talnenia.connect.model.marketplace

import java.io.Serializable

/** A live class of a purchased course: a browser link, a zoom meeting or a hosted (jitsi) meeting. */
data class LiveData(
    val cid: String? = null,
    val description: String? = null,
    val hosted_meeting: Boolean? = null,
    val is_zoom: Boolean? = null,
    val jitsi_id: String? = null,
    val room_name: String? = null,
    val start_time: String? = null,
    val title: String? = null,
    val url: String? = null,
    val zoom_email: String? = null,
    val zoom_id: String? = null,
    val zoom_meeting_id: String? = null,
    val zoom_password: String? = null
) : Serializable
