/*
 * Lists video classes in the shared content_folder_adapter layout. Each bind sets the row's book
 * icon and the class name. A row tap opens VideoSectionListActivity with the class's `_id` and
 * name as `class_id` and `class_name`. The options icon passes the class object to
 * AdminVideoContentActivity's static `adminVideoContentInterface`. The adapter never changes
 * `classList`, so the calling screen owns any updates and redraws.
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
import com.talnenia.connect.admin.model.content.RespFetchVideoBatch
import com.talnenia.connect.admin.views.content.activity.AdminVideoContentActivity
import com.talnenia.connect.admin.views.content.activity.VideoSectionListActivity

class VideoContentFolderAdapter(
    private val classList: List<RespFetchVideoBatch>,
    private val context: Context
) : RecyclerView.Adapter<VideoContentFolderAdapter.VideoVH>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoVH {
        return VideoVH(
            LayoutInflater.from(context).inflate(
                R.layout.content_folder_adapter,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: VideoVH, position: Int) {
        holder.bindData(classList[position])
    }

    override fun getItemCount(): Int {
        return classList.size
    }

    inner class VideoVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(videoClass: RespFetchVideoBatch) {
            // The shared layout's `imgContentLib` image is replaced with `ic_book` on every bind,
            // so class rows look different from the content folders that use the same layout.
            itemView.findViewById<ImageView>(com.connect.talnenia.R.id.imgContentLib).setImageDrawable(itemView.resources.getDrawable(R.drawable.ic_book))
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvContentName).text = videoClass.name
            // Only the id and name travel to the next screen. That screen has to look up anything
            // else about the class itself.
            itemView.setOnClickListener {
                itemView.context.startActivity(
                    Intent(
                        itemView.context,
                        VideoSectionListActivity::class.java
                    ).apply {
                        putExtra(
                            "class_id", videoClass._id
                        )
                        putExtra("class_name", videoClass.name)
                    })
            }

            // The whole class object is passed, so the listener can act on any of its fields
            // without another lookup.
            itemView.findViewById<ImageView>(com.connect.talnenia.R.id.ivOptions).setOnClickListener {
                AdminVideoContentActivity.adminVideoContentInterface.onOption(videoClass)
            }
        }
    }
}
