package com.talnenia.connect.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/** Picks documents and turns a picked content address into a readable file. */
object AttachmentManager {

    /** Opens the system picker for any openable file; the result comes back under [requestCode]. */
    fun selectDocument(activity: Activity, requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
        activity.startActivityForResult(Intent.createChooser(intent, "Select a file"), requestCode)
    }

    /** The picked file's name without its extension. */
    fun getFileName(context: Context, uri: Uri): String = displayName(context, uri).substringBeforeLast('.')

    /**
     * Copies the picked content into the app's cache under its own name (extension kept) and
     * returns that file's path.
     */
    fun getFilePath(context: Context, uri: Uri): String {
        if (uri.scheme == "file") return uri.path ?: ""
        val name = File(displayName(context, uri)).name.takeUnless { it.isEmpty() || it == "." || it == ".." } ?: "attachment"
        val target = File(context.cacheDir, name)
        context.contentResolver.openInputStream(uri)?.use { input ->
            target.outputStream().use { input.copyTo(it) }
        }
        return target.absolutePath
    }

    private fun displayName(context: Context, uri: Uri): String {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) return cursor.getString(0)
        }
        return uri.lastPathSegment?.substringAfterLast('/') ?: "attachment"
    }
}
