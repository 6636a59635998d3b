/*
 * Renders one row per CourseOffered, showing its name and logo, and forwards taps to a
 * ChapterSelectListner as a row index. The ViewHolder looks up the row's views once, and
 * onBindViewHolder fills them for each position. Logos load with Picasso; a placeholder drawable
 * is used when there is no logo.
 */
package com.talnenia.connect.views.dailydoze

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.squareup.picasso.Picasso
import com.talnenia.connect.data.model.courses.CourseOffered
import com.talnenia.connect.utils.ChapterSelectListner

class DailyDozeCourseAdapter (val context: Context, val  courseOffered: List<CourseOffered>, val mListner: ChapterSelectListner) : RecyclerView.Adapter<DailyDozeCourseAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val name: TextView = itemView.findViewById<TextView>(ViewIds.course_name)
        val imgCourse: ImageView = itemView.findViewById(ViewIds.imgCourse)
        val rl_courses: RelativeLayout = itemView.findViewById(ViewIds.rl_courses)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // With attachToRoot false, the RecyclerView adds the row itself, while the parent's layout
        // params still apply to the inflated view.
        val inflatedView = LayoutInflater.from(context).inflate(R.layout.dailydoze_course_adapter, parent, false)
        return ViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return courseOffered.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = courseOffered[position].name

        // Null, empty or whitespace-only logos all take the placeholder branch.
        if (!courseOffered[position].logo.isNullOrBlank()) {
            Picasso.get()
                .load(courseOffered[position].logo)
                .into(holder.imgCourse)
        } else {
            // Rows are recycled, so cancelling any pending load for this ImageView stops an
            // earlier row's logo from replacing the placeholder later.
            Picasso.get().cancelRequest(holder.imgCourse)
            holder.imgCourse.setImageResource(R.drawable.core_shared_placeholder)
        }

        // The position is captured at bind time and passed as an index into courseOffered, so
        // tapping the third row calls click(2).
        holder.rl_courses.setOnClickListener {
            mListner.click(position)
        }

    }
}
