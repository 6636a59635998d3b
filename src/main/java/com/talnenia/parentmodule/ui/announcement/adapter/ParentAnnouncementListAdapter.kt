/*
 * Binds the full announcement list through the carousel's AnnouncementVH, so each row shows
 * content and creation time exactly as a carousel card does. Only the inflated layout differs.
 */
package com.talnenia.parentmodule.ui.announcement.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.model.announcement.RespFetchAllAnnouncements

/** All announcements, one row each, as the carousel shows them. */
class ParentAnnouncementListAdapter(private val list: List<RespFetchAllAnnouncements.Announcement>) :
    RecyclerView.Adapter<ParentAnnouncementCarouselAdapter.AnnouncementVH>() {

    /**
     * item_parent_announcement must contain tvAnnouncement and tvDate, the two ids
     * AnnouncementVH.bindData looks up.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ParentAnnouncementCarouselAdapter.AnnouncementVH(
        LayoutInflater.from(parent.context).inflate(R.layout.item_parent_announcement, parent, false)
    )

    override fun onBindViewHolder(holder: ParentAnnouncementCarouselAdapter.AnnouncementVH, position: Int) =
        holder.bindData(list[position])

    override fun getItemCount(): Int = list.size
}
