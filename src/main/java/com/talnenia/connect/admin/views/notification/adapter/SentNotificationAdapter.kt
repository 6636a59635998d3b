/*
 * Shows a read-only list of sent notifications. For each RespSentNotifications entry the row shows
 * an optional banner image, the title and text from dataObject, delivery success and failure
 * counts, and a time read from scheduleAt. Every bound row hides the scheduled section and shows
 * the sent one, so the shared row layout is always in its sent form here.
 */
package com.talnenia.connect.admin.views.notification.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.notification.RespSentNotifications
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.ViewUtils

class SentNotificationAdapter(
    private val list: List<RespSentNotifications>,
    private val mContext: Context
) :
    RecyclerView.Adapter<SentNotificationAdapter.NotificationVH>() {
    inner class NotificationVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(notification: RespSentNotifications) {
            // A null dataObject, a null banner or a blank string all hide the image. The else
            // branch re-shows it for rows that have one.
            if (notification.dataObject?.imageBanner.isNullOrBlank()) {
                ViewUtils.hide(itemView.findViewById<ImageView>(ViewIds.ivBanner))
            } else {
                ViewUtils.show(itemView.findViewById<ImageView>(ViewIds.ivBanner))
                // Glide loads the image asynchronously and puts it into the banner view when
                // ready.
                Glide.with(mContext).load(notification.dataObject?.imageBanner)
                    .into(itemView.findViewById<ImageView>(ViewIds.ivBanner))
            }
            ViewUtils.hide(itemView.findViewById<LinearLayout>(ViewIds.llScheduled))
            ViewUtils.show(itemView.findViewById<LinearLayout>(ViewIds.llSent))
            itemView.findViewById<TextView>(ViewIds.tvTitle).text = notification.dataObject?.title
            itemView.findViewById<TextView>(ViewIds.tvDesc).text = notification.dataObject?.text
            // Missing counts print as zero; for example, a null success gives "Success: 0".
            itemView.findViewById<TextView>(ViewIds.tvSuccess).text =
                "Success: ${notification.success ?: 0}"
            itemView.findViewById<TextView>(ViewIds.tvFailed).text =
                "Failed: ${notification.failed ?: 0}"
            // A missing scheduleAt is passed on as an empty string rather than null.
            itemView.findViewById<TextView>(ViewIds.tvSentTime).text =
                TimeUtility.getDateTimeFromISO(notification.scheduleAt ?: "")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationVH {
        val view =
            LayoutInflater.from(mContext)
                .inflate(R.layout.item_notification_details, parent, false)
        return NotificationVH(view)
    }

    override fun onBindViewHolder(holder: NotificationVH, position: Int) {
        holder.bindData(list[position])
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
