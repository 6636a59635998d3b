/*
 * Shows a list of banner image URLs, each loaded by Glide into a row, and reports a tap through
 * EventListeners.click with the row's position so the caller can look the URL up in the same list.
 */
package com.talnenia.connect.admin.views.notification.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.utility.EventListeners

/** The collection of banner images; a tapped one is reported as click(position). */
class NotificationImageBannerAdapter(
    private val list: List<String>,
    private val mContext: Context,
    private val eventListeners: EventListeners
) : RecyclerView.Adapter<NotificationImageBannerAdapter.BannerVH>() {

    inner class BannerVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(url: String, pos: Int) {
            Glide.with(mContext).load(url).into(itemView.findViewById<ImageView>(ViewIds.ivBanner))
            // pos is the position the row was bound at, so it matches list only while the list
            // keeps its order.
            itemView.setOnClickListener { eventListeners.click(pos) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerVH =
        BannerVH(LayoutInflater.from(mContext).inflate(R.layout.item_notification_banner, parent, false))

    override fun onBindViewHolder(holder: BannerVH, position: Int) = holder.bindData(list[position], position)

    override fun getItemCount(): Int = list.size
}
