/*
 * Binds scheduled notifications into rows of the item_notification_details layout, which also
 * holds sent and template sections. Each row shows the banner, title, text and scheduled time, and
 * its edit and delete buttons report the row position with an action code to DualEventListeners.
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
import com.talnenia.connect.admin.model.notification.RespScheduledNotifications
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.ViewUtils

/** Rows of scheduled notifications; edit reports click(pos, 1), delete click(pos, 2). */
class ScheduledNotificationAdapter(
    private val list: List<RespScheduledNotifications>,
    private val mContext: Context,
    private val eventListeners: DualEventListeners
) : RecyclerView.Adapter<ScheduledNotificationAdapter.ScheduledVH>() {

    inner class ScheduledVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(notification: RespScheduledNotifications, pos: Int) {
            val banner = itemView.findViewById<ImageView>(ViewIds.ivBanner)
            // Visibility is set in both branches because rows are recycled: a row that last hid
            // its banner must show it again.
            if (notification.dataObject?.imageBanner.isNullOrBlank()) {
                ViewUtils.hide(banner)
            } else {
                ViewUtils.show(banner)
                Glide.with(mContext).load(notification.dataObject?.imageBanner).into(banner)
            }
            // The layout's other sections are hidden on every bind, leaving only the scheduled
            // controls visible.
            ViewUtils.show(itemView.findViewById<LinearLayout>(ViewIds.llScheduled))
            ViewUtils.hide(itemView.findViewById<LinearLayout>(ViewIds.llSent))
            ViewUtils.hide(itemView.findViewById<LinearLayout>(ViewIds.llTemplate))
            itemView.findViewById<TextView>(ViewIds.tvTitle).text = notification.dataObject?.title
            itemView.findViewById<TextView>(ViewIds.tvDesc).text = notification.dataObject?.text
            itemView.findViewById<TextView>(ViewIds.tvScheduledTime).text =
                TimeUtility.getDateTimeFromISO(notification.scheduleAt ?: "")
            // pos is fixed at bind time, so code 1 for edit and code 2 for delete refer to this
            // row's index in list.
            itemView.findViewById<View>(ViewIds.btnEditScheduled).setOnClickListener { eventListeners.click(pos, 1) }
            itemView.findViewById<View>(ViewIds.btnDeleteScheduled).setOnClickListener { eventListeners.click(pos, 2) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduledVH =
        ScheduledVH(LayoutInflater.from(mContext).inflate(R.layout.item_notification_details, parent, false))

    override fun onBindViewHolder(holder: ScheduledVH, position: Int) = holder.bindData(list[position], position)

    override fun getItemCount(): Int = list.size
}
