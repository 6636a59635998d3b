/*
 * Request body carrying one zoomMeetingId under the same JSON key.
 */
package com.talnenia.connect.model.zoom

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReqZoomKey(
    @SerializedName("zoomMeetingId")
    var zoomMeetingId: String? = null
) : Serializable
