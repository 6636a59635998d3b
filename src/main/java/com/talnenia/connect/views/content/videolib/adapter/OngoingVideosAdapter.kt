/*
 * Lists offline videos whose download is still running. Each row shows its progress as a
 * percentage in the subtitle and on a progress indicator, with download hidden and cancel shown.
 * setProgress stores new progress on the video with the given id and posts a payload. Because the
 * payload overload is not overridden here, RecyclerView's default rebinds the whole row through
 * bind, which rereads downloadProgress. Taps reach DualEventListeners as (position, 1) for the row
 * and (position, 2) for cancel.
 */
package com.talnenia.connect.views.content.videolib.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.persistance.model.OfflineVideo

class OngoingVideosAdapter(
    private val list: List<OfflineVideo>,
    private val eventListeners: DualEventListeners
) :
    RecyclerView.Adapter<OngoingVideosAdapter.OngoingVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OngoingVH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_video_lecture, parent, false)
        return OngoingVH(v)
    }

    override fun onBindViewHolder(holder: OngoingVH, pos: Int) {
        holder.bind(list[pos], pos)
    }

    /**
     * An id that matches no video is ignored, because getOfflineVideo returns null and nothing is
     * notified.
     */
    fun setProgress(id: Int, progress: Int) {
        getOfflineVideo(id)?.run {
            downloadProgress = progress
            notifyItemChanged(list.indexOf(this), bundleOf("progress" to progress))
        }
    }

    private fun getOfflineVideo(id: Int): OfflineVideo? {
        // Returns the first video with this id, or null.
        return list.find { it.id == id }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class OngoingVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(video: OfflineVideo, pos: Int) {
            itemView.run {
                findViewById<TextView>(ViewIds.tvLectureName).text = video.name
                // Progress is shown as text in the duration slot, for example 42 gives "42%".
                findViewById<TextView>(ViewIds.tvVideoDuration).text = "${video.downloadProgress}%"
                video.thumbnailUrl?.let {
                    if(it.isNotBlank())
                        Glide.with(this)
                            .load(it)
                            .into(findViewById<ImageView>(ViewIds.ivVideoThumbNail))
                }
                // Every row here is a running download, so the controls are fixed rather than
                // derived from progress.
                findViewById<ImageButton>(ViewIds.ibDownload).isVisible = false
                findViewById<ImageButton>(ViewIds.ibCancel).isVisible = true
                findViewById<CircularProgressIndicator>(ViewIds.pbDownload).isVisible = true
                // A null progress shows an empty indicator.
                findViewById<CircularProgressIndicator>(ViewIds.pbDownload).progress = video.downloadProgress ?: 0
                // Code 2 here means cancel, while in DownloadedVideosAdapter code 2 means delete.
                setOnClickListener {
                    eventListeners.click(pos, 1)
                }
                findViewById<ImageButton>(ViewIds.ibCancel).setOnClickListener {
                    eventListeners.click(pos, 2)
                }
            }
        }
    }
}
