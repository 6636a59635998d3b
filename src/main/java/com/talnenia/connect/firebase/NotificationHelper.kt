package com.talnenia.connect.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import androidx.core.app.NotificationCompat
import com.chirm.connect.R

/**
 * Posts a push message that came with a notification block (title and body): channel "1", tap opens
 * the app at its launcher screen, as the platform would for such a message.
 */
class NotificationHelper(base: Context) : ContextWrapper(base) {

    private val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    fun showNotification(title: String, body: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Spike Bot", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val id = System.currentTimeMillis().toInt()
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notifications)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
        packageManager.getLaunchIntentForPackage(packageName)?.let {
            builder.setContentIntent(PendingIntent.getActivity(this, id, it, PendingIntent.FLAG_UPDATE_CURRENT))
        }
        manager.notify(id, builder.build())
    }

    companion object {
        const val CHANNEL_ID = "1"
    }
}
