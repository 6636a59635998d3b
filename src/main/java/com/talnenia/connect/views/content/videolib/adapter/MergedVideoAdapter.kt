/*
 * Shows one flat list that mixes section headers (RespVideoDetails, view type 0) with lecture rows
 * (every other element, view type 1). A full bind draws each lecture's download controls from its
 * downloadProgress. setProgress records new progress on the matching lecture and posts a Bundle
 * payload. The payload overload of onBindViewHolder then adjusts only the spinner and buttons, and
 * writes isDownloading and isDownloaded back onto the list entry. Taps reach DualEventListeners as
 * (position, code): 1 for the row, 2 for download, 3 for delete and 4 for cancel.
 */
package com.talnenia.connect.views.content.videolib.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.model.liveclasses.LecturesItem
import com.talnenia.connect.model.liveclasses.RespVideoDetails

class MergedVideoAdapter(private val list: List<Any>, private val eventListeners: DualEventListeners) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Any element that is not a RespVideoDetails gets type 1, and onBindViewHolder later casts it
     * to LecturesItem. The list must therefore hold only these two types, or binding throws
     * ClassCastException.
     */
    override fun getItemViewType(position: Int): Int {
        return if(list[position] is RespVideoDetails)
            0
        else
            1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if(viewType == 0) {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_video_section, parent, false)
            SectionVH(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_video_lecture, parent, false)
            LectureVH(v)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder.itemViewType == 0) {
            val headerVH = holder as SectionVH
            headerVH.bind(list[position] as RespVideoDetails)
        } else {
            val lectureVH = holder as LectureVH
            lectureVH.bind(list[position] as LecturesItem, position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // The base implementation calls the two-argument onBindViewHolder, so every payload update
        // first does a full bind. The code below then corrects the download controls.
        super.onBindViewHolder(holder, position, payloads)
        // With no payload, or a null first payload, the full bind above already covers the row.
        if(payloads.firstOrNull() == null) return
        when(holder.itemViewType) {
            1 -> {
                val lecture = holder as LectureVH
                // Only the first payload is read, and it must be a Bundle with the keys written by
                // setProgress. A missing "progress" key reads as 0.
                val isDownloading = (payloads.first() as Bundle).getBoolean("isDownloading", false)
                (list[position] as? LecturesItem)?.isDownloading = isDownloading
                val progress = (payloads.first() as Bundle).getInt("progress")
                lecture.itemView.run {
                    // Worked cases. isDownloading with progress 0 gives a visible spinner with no
                    // value and hides all buttons. Progress 45 gives a determinate spinner at 45
                    // and shows cancel. Progress 100 hides the spinner and shows delete. Not
                    // downloading with progress 0 shows only download.
                    findViewById<CircularProgressIndicator>(ViewIds.pbDownload).isIndeterminate = isDownloading && progress == 0
                    findViewById<CircularProgressIndicator>(ViewIds.pbDownload).progress = progress
                    findViewById<CircularProgressIndicator>(ViewIds.pbDownload).visibility = if (progress in 1..99 || (isDownloading && progress == 0)) View.VISIBLE else View.GONE
                    findViewById<ImageButton>(ViewIds.ibDownload).visibility = if(progress == 0 && !isDownloading) View.VISIBLE else View.GONE
                    findViewById<ImageButton>(ViewIds.ibDelete).visibility = if(progress == 100) View.VISIBLE else View.GONE
                    findViewById<ImageButton>(ViewIds.ibCancel).visibility = if(progress in 1..99) View.VISIBLE else View.GONE
                    (list[position] as? LecturesItem)?.apply {
                        // The downloaded flag is kept on the list entry, so later full binds and
                        // click handlers can see the finished state.
                        isDownloaded = progress == 100
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class SectionVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(section: RespVideoDetails) {
            itemView.run {
                findViewById<TextView>(ViewIds.tvSectionName).text = section.name
            }
        }
    }

    inner class LectureVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(lecture: LecturesItem, pos: Int) {
            itemView.run {
                findViewById<TextView>(ViewIds.tvLectureName).text = lecture.name
                // A null duration is shown as "0 minutes".
                findViewById<TextView>(ViewIds.tvVideoDuration).text = "${lecture.duration ?: 0} minutes"
                Glide.with(this).clear(findViewById<ImageView>(ViewIds.ivVideoThumbNail))
                findViewById<ImageView>(ViewIds.ivVideoThumbNail).setImageResource(R.drawable.core_shared_placeholder)
                lecture.thumbnailUrl?.let {
                    if(it.isNotBlank())
                        Glide.with(this)
                            .load(it)
                            .into(findViewById<ImageView>(ViewIds.ivVideoThumbNail))
                }
                // The whole controls area is shown only when isDownloadable is exactly true. A
                // null value hides it like false.
                findViewById<ConstraintLayout>(ViewIds.clControlsContainer).visibility = if(lecture.isDownloadable == true)
                    View.VISIBLE
                else View.GONE
                // downloadProgress encodes three states: 0 means not downloaded, 1..99 means in
                // progress and 100 means downloaded. Any value outside 0..100 hides the download,
                // delete and cancel buttons and the spinner.
                findViewById<ImageButton>(ViewIds.ibDownload).visibility = if(lecture.downloadProgress == 0)
                    View.VISIBLE else View.GONE
                findViewById<ImageButton>(ViewIds.ibDelete).visibility = if(lecture.downloadProgress == 100)
                    View.VISIBLE else View.GONE
                findViewById<ImageButton>(ViewIds.ibCancel).visibility = if(lecture.downloadProgress in 1..99)
                    View.VISIBLE else View.GONE
                findViewById<CircularProgressIndicator>(ViewIds.pbDownload).visibility = if(lecture.downloadProgress in 1..99)
                    View.VISIBLE else View.GONE
                findViewById<CircularProgressIndicator>(ViewIds.pbDownload).progress = lecture.downloadProgress
                // The codes here differ from the downloaded and ongoing adapters, which use 2 for
                // delete and cancel respectively.
                setOnClickListener {
                    eventListeners.click(pos, 1)
                }
                findViewById<ImageButton>(ViewIds.ibDownload).setOnClickListener {
                    eventListeners.click(pos, 2)
                }
                findViewById<ImageButton>(ViewIds.ibDelete).setOnClickListener {
                    eventListeners.click(pos, 3)
                }
                findViewById<ImageButton>(ViewIds.ibCancel).setOnClickListener {
                    eventListeners.click(pos, 4)
                }
            }
        }
    }

    /**
     * The lecture to update is matched by _id, but the row position comes from indexOf, which
     * compares with equals. The Bundle carries both values for the payload bind, which also reads
     * the stored state.
     */
    fun setProgress(lecture: LecturesItem, progress: Int, isDownloading: Boolean) {
        getLecture(lecture)?.downloadProgress = progress
        val pos = list.indexOf(lecture)
        notifyItemChanged(pos, bundleOf("progress" to progress, "isDownloading" to isDownloading))
    }

    /**
     * Section entries fail the type check and are skipped. The result is the first lecture with
     * the same _id, or null if there is none.
     */
    private fun getLecture(lecture: LecturesItem): LecturesItem? {
        return list.find {
            it is LecturesItem && lecture._id == it._id
        } as? LecturesItem
    }
}
