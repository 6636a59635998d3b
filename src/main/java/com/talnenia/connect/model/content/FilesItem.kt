package com.talnenia.connect.model.content

/** An entry of a content folder: a file (url, contentType) or, when parentFolderId is set, a subfolder. */
data class FilesItem(
    val _id: String? = null,
    val name: String? = null,
    val url: String? = null,
    val contentType: String? = null,
    val downloadable: Boolean? = null,
    val parentFolderId: String? = null
)
