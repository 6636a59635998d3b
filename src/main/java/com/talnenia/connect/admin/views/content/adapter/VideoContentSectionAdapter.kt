/*
 * Lists the sections of one video class in the shared content_folder_adapter layout with a book
 * icon. The class id is given once at construction and is sent along with each row's own section
 * id and name when a row tap opens VideoLectureListActivity. The options icon hands the section
 * object to VideoSectionListActivity's static `videoSectionInterface`. The adapter only reads
 * `sectionsList`.
 */
package com.talnenia.connect.admin.views.content.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.talnenia.connect.admin.views.content.activity.VideoLectureListActivity
import com.talnenia.connect.admin.views.content.activity.VideoSectionListActivity
import com.talnenia.connect.model.liveclasses.RespVideoDetails

/**
 * `classID` is the same for every row. All sections shown by one adapter instance must therefore
 * belong to that one class.
 */
class VideoContentSectionAdapter(private val sectionsList:List<RespVideoDetails>, private val classID:String, private val context: Context):
    RecyclerView.Adapter<VideoContentSectionAdapter.SectionVH>()
{


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionVH {
        return SectionVH(
            LayoutInflater.from(context).inflate(
                R.layout.content_folder_adapter,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: SectionVH, position: Int) {
        holder.bindData(sectionsList[position])
    }

    override fun getItemCount(): Int {
        return sectionsList.size
    }

    inner class SectionVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(section:RespVideoDetails){
            // As in VideoContentFolderAdapter, the book icon replaces the layout's default image
            // on every bind.
            itemView.findViewById<ImageView>(com.connect.talnenia.R.id.imgContentLib).setImageDrawable(itemView.resources.getDrawable(R.drawable.ic_book))
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvContentName).text=section.name

            // The lecture screen gets three extras: `class_id` from the adapter, and `section_id`
            // and `section_name` from the tapped section. Both ids are needed to identify the
            // section within its class.
            itemView.setOnClickListener {
                itemView.context.startActivity(
                    Intent(
                        itemView.context,
                        VideoLectureListActivity::class.java
                    ).apply {
                        putExtra(
                            "class_id", classID
                        )
                        putExtra("section_id", section._id)
                        putExtra("section_name", section.name)

                    })
            }

            // The section object is passed whole, so the listener can act on it without the class
            // id, which this call does not send.
            itemView.findViewById<ImageView>(com.connect.talnenia.R.id.ivOptions).setOnClickListener {
                VideoSectionListActivity.videoSectionInterface.onOption(section)
            }
        }

    }
}
