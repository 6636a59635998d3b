package com.talnenia.connect.data.model.analysis

/** The server's answer to a file upload: where the file is now served from. */
data class UploadResponse(
    val url: String = "",
    val message: String = ""
)
