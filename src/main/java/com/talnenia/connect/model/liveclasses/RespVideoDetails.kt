package com.talnenia.connect.model.liveclasses

/** A section of a video class. */
data class RespVideoDetails(
    val _id: String? = null,
    val name: String? = null
)
