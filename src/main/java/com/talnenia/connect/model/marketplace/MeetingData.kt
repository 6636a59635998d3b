package com.talnenia.connect.model.marketplace

import java.io.Serializable

/** A live class of the student's batches, as the dashboard's upcoming-live row shows it. */
data class MeetingData(
    val _id: String? = null,
    val title: String? = null,
    val start_time: String? = null,
    val url: String? = null
) : Serializable
