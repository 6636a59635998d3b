package com.talnenia.connect.admin.model.notification

/** Where an uploaded banner image is now served. */
data class RespBannerUpload(
    val url: String? = null
)
