package com.talnenia.connect.utils

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Started by the legacy quiz player when a quiz opens. Nothing in the app binds to it or sends it
 * work, so it only stops itself.
 */
class MyQuizService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
