package com.talnenia.connect.utils

import okhttp3.MultipartBody
import java.io.Serializable

/**
 * A file ready to upload: its multipart body, name, type (1 image, 2 document) and local path.
 * The body does not travel when the object is serialized.
 */
class UploadBody(
    @Transient val body: MultipartBody.Part?,
    val name: String,
    val fileType: Int = 0,
    val path: String = ""
) : Serializable
