package com.talnenia.connect.model.marketplace

/** Live classes of the student's batches (dashboard row). */
data class RespMeetingList(val data: List<MeetingData>? = null)

/** Live classes of the student's purchased courses. */
data class RespCourseLiveList(val data: List<LiveData>? = null)

/** The meeting SDK's key and secret for one zoom meeting. */
data class RespZoomTokens(val data: ZoomTokens? = null) {
    data class ZoomTokens(val tokenKey: String? = null, val tokenSecret: String? = null)
}
