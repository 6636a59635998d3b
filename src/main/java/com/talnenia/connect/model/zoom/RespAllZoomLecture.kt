package com.talnenia.connect.model.zoom

import java.io.Serializable

/** A zoom lecture of the old live-classes list. */
data class RespAllZoomLecture(
    val _id: String? = null,
    val topic: String? = null,
    val startsAt: String? = null,
    val joinUrl: String? = null
) : Serializable
