package com.talnenia.connect.admin.model.zoom

/** A past live class; expanded is the open state of its row. */
data class RespZoomMeetingList(
    val meetingId: String? = null,
    val topic: String? = null,
    val description: String? = null,
    val startsAt: String? = null,
    val endsAt: String? = null,
    val batches: List<Batch?>? = null,
    var expanded: Boolean? = false
) {
    data class Batch(
        val _id: String? = null,
        val name: String? = null
    )
}
