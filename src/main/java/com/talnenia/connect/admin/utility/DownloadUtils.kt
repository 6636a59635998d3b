package com.talnenia.connect.admin.utility

import android.app.DownloadManager
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.webkit.MimeTypeMap

/** Downloads files through the system download manager, and names a file's type. */
object DownloadUtils {

    /**
     * Queues each address for download into the public Downloads folder, named after [name]
     * (numbered when there are several, its extension added unless it ends with it), with a notification when done.
     */
    fun downloadFiles(urls: List<String>, name: String, context: Context) {
        val manager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        urls.forEachIndexed { index, url ->
            val uri = Uri.parse(url)
            val extension = getFileExtension(context, uri)
            val base = if (urls.size > 1) "$name ${index + 1}" else name
            val fileName = if (extension.isEmpty() || base.endsWith(".$extension", true)) base else "$base.$extension"
            val request = DownloadManager.Request(uri)
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
            manager.enqueue(request)
        }
    }

    /** The file's extension, lower case ("pdf", "png" ...), from its content type or its address. */
    fun getFileExtension(context: Context, uri: Uri): String {
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            val type = context.contentResolver.getType(uri)
            return MimeTypeMap.getSingleton().getExtensionFromMimeType(type) ?: ""
        }
        val path = uri.lastPathSegment ?: return ""
        return path.substringAfterLast('.', "").lowercase()
    }
}
