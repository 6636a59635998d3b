/*
 * Binds each RespReceivedNotification to a row with its title, text and creation time. The time is
 * formatted by TimeUtility from its ISO string. The constructor takes the list first and the
 * context second.
 */
package com.talnenia.connect.views.notification.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.admin.model.notification.RespReceivedNotification
import com.talnenia.connect.utils.TimeUtility

/**
 * Rows of received notifications: title, text and when it was sent.
 */
class ReceivedNotificationsAdapter(val list: List<RespReceivedNotification>, val context: Context) :
    RecyclerView.Adapter<ReceivedNotificationsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.received_notification_adapter, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvTitle.text = list[position].title
        holder.tvText.text = list[position].text
        // A null created_at is passed on as an empty string, so the formatter always receives a
        // string.
        holder.tvDate.text = TimeUtility.getDateTimeFromISO(list[position].created_at ?: "")
    }

    /**
     * Finds the three text views once at inflation, so binding only sets their text.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tvNotificationTitle)
        val tvText: TextView = view.findViewById(R.id.tvNotificationText)
        val tvDate: TextView = view.findViewById(R.id.tvNotificationDate)
    }
}
