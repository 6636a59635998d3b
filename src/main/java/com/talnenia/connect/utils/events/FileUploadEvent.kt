package com.talnenia.connect.utils.events

/** A file was uploaded; whether students may download it. */
class FileUploadEvent(val isDownloadable: Boolean)
