package com.talnenia.connect.model.content

/** A content folder opened by the student: its subfolders and its files. */
data class RespFolderWiseContent(
    val folderId: String? = null,
    val name: String? = null,
    val subFolder: List<FilesItem>? = null,
    val files: List<FilesItem>? = null
)
