/*
 * Lists the lectures of a video section with name, duration and creation date. The options icon
 * hands the lecture to VideoLectureListActivity's static `lectureListInterface`. A tap on the row
 * itself does nothing.
 */
package com.talnenia.connect.admin.views.content.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.talnenia.connect.admin.model.content.RespLecturesList
import com.talnenia.connect.admin.views.content.activity.VideoLectureListActivity
import com.talnenia.connect.utils.TimeUtility

class VideoContentLectureAdapter(private val lecturesList:List<RespLecturesList>, private val context: Context):
    RecyclerView.Adapter<VideoContentLectureAdapter.LectureVH>()
{


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LectureVH {
        return LectureVH(
            LayoutInflater.from(context).inflate(
                R.layout.item_lecture,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: LectureVH, position: Int) {
       holder.bindData(lecturesList[position])
    }

    override fun getItemCount(): Int {
        return lecturesList.size
    }

    inner class LectureVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(lecture:RespLecturesList){
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvLectureTitle).text = lecture.name
            // The duration is printed exactly as stored, followed by " mins". A value of 45 reads
            // "45 mins".
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvLectureDuration).text = "${lecture.duration} mins"
            // `created_at` must be set, or the `!!` throws while the row binds.
            // TimeUtility.getDate turns the stored value into the text shown after "Added on".
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvLectureDate).text = "Added on ${TimeUtility.getDate(lecture.created_at!!)}"

            itemView.findViewById<ImageView>(com.connect.talnenia.R.id.ivOptions).setOnClickListener {
                VideoLectureListActivity.lectureListInterface.onOptions(lecture)
            }
        }
    }
}
