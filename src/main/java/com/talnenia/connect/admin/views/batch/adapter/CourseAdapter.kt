/*
 * Read-only list of courses in item_batch_course rows, showing each course's name and its logo,
 * which Glide loads. Rows have no click handling, and the list is never changed here.
 */
package com.talnenia.connect.admin.views.batch.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.enquiry.CourseOfferedItem

class CourseAdapter(private val courseList: ArrayList<CourseOfferedItem>, private val context: Context) :
    RecyclerView.Adapter<CourseAdapter.CourseVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseVH {
        // Inflates with the constructor's context rather than the parent's.
        val view = LayoutInflater.from(context).inflate(R.layout.item_batch_course, parent, false)
        return CourseVH(view)
    }

    override fun onBindViewHolder(holder: CourseVH, position: Int) {
        val course = courseList[position]
        holder.bindData(course)
    }

    override fun getItemCount(): Int = courseList.size
    inner class CourseVH(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun bindData(course: CourseOfferedItem) {
            itemView.findViewById<TextView>(ViewIds.tvCourseTitle).text = course.name
            // Glide loads course.logo into this row's image view using itemView's context. A new
            // load into the same view cancels the previous request, so recycled rows do not show
            // stale logos.
            Glide.with(itemView.context)
                .load(course.logo)
                .into(itemView.findViewById<ImageView>(ViewIds.ivCourseLogo))

        }
    }
}
