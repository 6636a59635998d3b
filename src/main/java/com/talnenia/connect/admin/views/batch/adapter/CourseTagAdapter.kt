/*
 * Shows CourseOfferedItem tags with a delete icon. A tap removes that course from the caller's
 * list and refreshes all rows. It then passes the removed course to the removeCourseInterface
 * member reached through BatchCreateActivity.
 */
package com.talnenia.connect.admin.views.batch.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.enquiry.CourseOfferedItem
import com.talnenia.connect.admin.views.batch.activity.BatchCreateActivity

/**
 * courses is mutated in place by delete taps, so the list passed in shrinks as tags are removed.
 */
class CourseTagAdapter( private val courses: ArrayList<CourseOfferedItem>, private val context: Context) :
    RecyclerView.Adapter<CourseTagAdapter.TagViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_course_tag, parent, false)
        return TagViewHolder(view)
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val course = courses[position]
        holder.bindData(course)
    }

    override fun getItemCount(): Int = courses.size
    inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(course: CourseOfferedItem) {
            itemView.findViewById<TextView>(ViewIds.tv_course_title).setText(course.name)
            itemView.findViewById<ImageView>(ViewIds.iv_delete).setOnClickListener {
                // Removal uses equals, so the first course equal to this one is removed, which may
                // not be this row if duplicates exist.
                courses.remove(course)
                notifyDataSetChanged()
                // Reached through BatchCreateActivity's static member, so whatever object it holds
                // at tap time gets the callback, after the list has already changed.
                BatchCreateActivity.removeCourseInterface.onRemove(course)
            }
        }
    }

}
