/*
 * Renders fetched announcements as rows, each showing its creation time formatted by TimeUtility
 * and its content text. The adapter keeps the caller's MutableList by reference, so changes to
 * that list appear only after the caller notifies the adapter.
 */
package com.talnenia.connect.admin.views.parent.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.parentmodule.model.announcement.RespFetchAllAnnouncements
import com.talnenia.connect.admin.views.parent.main.adapter.SentParentAnnouncementsAdapter.AnnouncementVH
import com.talnenia.connect.utils.TimeUtility

class SentParentAnnouncementsAdapter(private val list: MutableList<RespFetchAllAnnouncements.Announcement>) : RecyclerView.Adapter<SentParentAnnouncementsAdapter.AnnouncementVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnnouncementVH {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_sent_parent_announcements, parent, false)
        return AnnouncementVH(itemView)
    }

    override fun onBindViewHolder(holder: AnnouncementVH, pos: Int) {
        holder.bindData(list[pos])
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class AnnouncementVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(announcement: RespFetchAllAnnouncements.Announcement) {
            // A null created_at becomes an empty string, so a missing timestamp still reaches the
            // formatter as a String rather than null.
            itemView.findViewById<TextView>(ViewIds.tvDate).text = TimeUtility.getDateTimeFromISO(announcement.created_at ?: "")
            // Both fields are set on every bind, so a recycled row never keeps text from an
            // earlier announcement.
            itemView.findViewById<TextView>(ViewIds.tvAnnouncementDesc).text = announcement.content
        }
    }
}
