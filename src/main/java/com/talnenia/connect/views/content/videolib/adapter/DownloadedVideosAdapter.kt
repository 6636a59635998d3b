/*
 * Shows already-downloaded offline videos in a RecyclerView through a ListAdapter, which diffs
 * each submitted list with VideoComparator before updating rows. Each row shows the name, the
 * duration, the file size when it is known, a thumbnail and a delete button. Taps go to the shared
 * DualEventListeners as a position plus an action code.
 */
package com.talnenia.connect.views.content.videolib.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.persistance.model.OfflineVideo
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.ViewUtils

class DownloadedVideosAdapter(private val dualEventListeners: DualEventListeners) :
    ListAdapter<OfflineVideo, DownloadedVideosAdapter.VideoVH>(VideoComparator()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoVH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_video_lecture, parent, false)
        return VideoVH(v)
    }

    override fun onBindViewHolder(holder: VideoVH, pos: Int) {
        holder.bind(getItem(pos), pos)
    }

    inner class VideoVH(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bind(offlineVideo: OfflineVideo, pos: Int) {
            itemView.run {
                findViewById<TextView>(ViewIds.tvLectureName).text = offlineVideo.name
                // A null size counts as 0, which drops the size part. For example, size 0 gives
                // "12 minutes", while a positive size appends " | " and the text from
                // TextUtils.getFileSize.
                val size = offlineVideo.size ?: 0
                findViewById<TextView>(ViewIds.tvVideoDuration).text = if(size > 0) {
                    "${offlineVideo.duration} minutes | ${
                        TextUtils.getFileSize(
                            offlineVideo.size ?: 0
                        )
                    }"
                } else {
                    "${offlineVideo.duration} minutes"
                }

                // A null or blank URL skips the load and leaves the placeholder.
                Glide.with(this).clear(findViewById<ImageView>(ViewIds.ivVideoThumbNail))
                // Rows are recycled, so the old request is cancelled and the placeholder is reset
                // on every bind. Without this, a thumbnail loaded for a previous video could stay
                // on, or later land on, this row.
                findViewById<ImageView>(ViewIds.ivVideoThumbNail).setImageResource(R.drawable.core_shared_placeholder)
                offlineVideo.thumbnailUrl?.let {
                    if(!it.isNullOrBlank())
                        Glide.with(this)
                        .load(it)
                        .into(findViewById<ImageView>(ViewIds.ivVideoThumbNail))
                }
                // The item layout is shared with the other video adapters, so the button
                // visibility must be set on each bind. A downloaded row never offers download,
                // only delete.
                ViewUtils.hide(findViewById<ImageButton>(ViewIds.ibDownload))
                ViewUtils.show(findViewById<ImageButton>(ViewIds.ibDelete))
                // The position is captured when the row is bound. Code 1 means the row itself was
                // tapped and code 2 means the delete button was tapped.
                setOnClickListener {
                    dualEventListeners.click(pos, 1)
                }
                findViewById<ImageButton>(ViewIds.ibDelete).setOnClickListener {
                    dualEventListeners.click(pos, 2)
                }
            }
        }
    }

    class VideoComparator : DiffUtil.ItemCallback<OfflineVideo>() {
        override fun areItemsTheSame(oldItem: OfflineVideo, newItem: OfflineVideo): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: OfflineVideo, newItem: OfflineVideo): Boolean {
            return oldItem.id == newItem.id
        }

    }
}
