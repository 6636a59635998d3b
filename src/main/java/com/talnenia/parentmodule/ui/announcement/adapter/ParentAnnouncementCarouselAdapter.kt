/*
 * Shows each announcement as a card with its content and its creation time, formatted by
 * TimeUtility. The view holder is shared with ParentAnnouncementListAdapter, which binds it to a
 * different layout.
 */
package com.talnenia.parentmodule.ui.announcement.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.model.announcement.RespFetchAllAnnouncements

/** The dashboard's horizontal carousel of the latest announcements (one card per page). */
class ParentAnnouncementCarouselAdapter(private val list: List<RespFetchAllAnnouncements.Announcement>) :
    RecyclerView.Adapter<ParentAnnouncementCarouselAdapter.AnnouncementVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AnnouncementVH(
        LayoutInflater.from(parent.context).inflate(R.layout.item_parent_announcement_carousel, parent, false)
    )

    override fun onBindViewHolder(holder: AnnouncementVH, position: Int) = holder.bindData(list[position])

    override fun getItemCount(): Int = list.size

    /**
     * It is nested rather than inner, so ParentAnnouncementListAdapter can create it without a
     * carousel instance. Every layout it binds must contain views with the ids tvAnnouncement and
     * tvDate.
     */
    class AnnouncementVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(announcement: RespFetchAllAnnouncements.Announcement) {
            itemView.findViewById<TextView>(R.id.tvAnnouncement).text = announcement.content
            // A missing created_at reaches TimeUtility as an empty string, not as null.
            itemView.findViewById<TextView>(R.id.tvDate).text = TimeUtility.getDateTimeFromISO(announcement.created_at ?: "")
        }
    }
}
