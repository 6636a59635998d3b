package com.talnenia.connect.utils

import android.app.Service
import android.content.Intent
import android.os.IBinder
import java.io.File

/** Deletes the files copied into the app's cache for upload (beside it and in its uploadFiles folder), then stops. */
class DeleteCacheFilesService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Thread {
            listOf(cacheDir, File(cacheDir, "uploadFiles")).flatMap { dir -> dir.listFiles().orEmpty().toList() }
                .filter { file -> file.isFile }.forEach { file -> file.delete() }
            stopSelf(startId)
        }.start()
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
