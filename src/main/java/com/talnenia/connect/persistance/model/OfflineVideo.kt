package com.talnenia.connect.persistance.model

/** A lecture video saved for offline viewing; downloadProgress is 0-100 while downloading. */
data class OfflineVideo(
    val id: Int,
    val name: String?,
    val thumbnailUrl: String?,
    val path: String?,
    val size: Long?,
    val duration: Int?,
    var downloadProgress: Int?
) {
    /** The saved file as a URI, for the player. */
    val uri: String? get() = path?.let { android.net.Uri.fromFile(java.io.File(it)).toString() }
}
