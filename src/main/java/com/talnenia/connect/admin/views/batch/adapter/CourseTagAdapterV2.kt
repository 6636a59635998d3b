/*
 * Shows each offered course as a tag with its name and a delete icon. Tapping delete removes that
 * course from the list passed in, which is the same ArrayList the caller holds, and redraws the
 * whole list. It then reports the removed course to a static listener on one of two activities,
 * chosen by flag.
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
import com.connect.talnenia.R.id as Id
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisationV2
import com.talnenia.connect.admin.views.batch.activity.BatchCreateActivity
import com.talnenia.connect.admin.views.leads.activity.LeadUpdateActivity

/**
 * flag picks who hears about removals: 1 means BatchCreateActivity, 2 means LeadUpdateActivity,
 * and any other value removes the tag only from this list.
 */
class CourseTagAdapterV2(
    private val courses: ArrayList<RespBatchesInOrganisationV2.Batche.CourseOfferedV2>,
    private val context: Context, private val flag: Int
) :RecyclerView.Adapter<CourseTagAdapterV2.TagViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_course_tag, parent, false)
        return TagViewHolder(view)
    }

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val course = courses[position]
        holder.bindData(course)
    }

    override fun getItemCount(): Int {
        return courses.size
    }

    inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(course: RespBatchesInOrganisationV2.Batche.CourseOfferedV2) {
            itemView.findViewById<TextView>(Id.tv_course_title).text = course.name
            val ivDelete = itemView.findViewById<ImageView>(Id.iv_delete)
            ivDelete.setOnClickListener{
                // Removes the first element equal to course, not the one at the bound position,
                // then redraws all rows because later positions shift down by one.
                courses.remove(course)
                notifyDataSetChanged()
                if ( flag == 1 ){
                    BatchCreateActivity.removeCourseInterface.onRemoveV2(course)
                }else if (flag == 2){
                    LeadUpdateActivity.removeCourseInterface.onRemoveV2(course)
                }
            }
        }
    }
}
