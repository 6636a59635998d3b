package com.talnenia.connect.utils

import okhttp3.MultipartBody
import java.io.Serializable

/**
 * A file ready to upload: its multipart body, name, type (1 image, 2 document) and local path.
 * The body does not travel when the object is serialized. Callers build it by position or by these
 * parameter names; FileUploadHelper reads it as body, fileName, fileType and imageDrawable (the path).
 */
class UploadBody(
    @Transient val filePart: MultipartBody.Part?,
    val fileName: String,
    val categoryId: Int = 0,
    val filePath: String = ""
) : Serializable {
    val body: MultipartBody.Part? get() = filePart
    val fileType: Int get() = categoryId
    val imageDrawable: String get() = filePath
}
