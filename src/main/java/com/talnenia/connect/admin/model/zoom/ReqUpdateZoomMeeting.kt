/*
 * Names the meeting to update by its id alone.
 */
package com.talnenia.connect.admin.model.zoom

data class ReqUpdateZoomMeeting(
    var zoomMeetingId: String? = null
)
