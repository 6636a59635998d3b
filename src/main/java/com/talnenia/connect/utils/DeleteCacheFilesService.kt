package com.talnenia.connect.utils

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** Deletes the files copied into the app's cache for upload, then stops. */
class DeleteCacheFilesService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Thread {
            cacheDir.listFiles()?.filter { it.isFile }?.forEach { it.delete() }
            stopSelf(startId)
        }.start()
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
