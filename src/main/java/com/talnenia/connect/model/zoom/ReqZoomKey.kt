package com.talnenia.connect.model.zoom

import com.google.gson.annotations.SerializedName

class ReqZoomKey(
    @SerializedName("zoomMeetingId")
    var zoomMeetingId: String? = null
)
