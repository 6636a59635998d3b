package com.talnenia.connect.utils

import android.content.Context
import android.net.Uri
import com.talnenia.connect.admin.utility.DownloadUtils

/** Downloads each file under the name its address ends with. */
object FileDownloader {

    fun downloadAll(urls: List<String>, context: Context) {
        urls.forEach { url ->
            val name = Uri.parse(url).lastPathSegment?.substringBeforeLast('.') ?: "download"
            DownloadUtils.downloadFiles(listOf(url), name, context)
        }
    }
}
