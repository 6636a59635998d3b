/*
 * Binds course offerings to RecyclerView rows, loading each logo with Picasso and showing the
 * course name. The adapter keeps selection state in fields and hands a copy of it to
 * ViewHolder.bindData on every bind, so changes only show once rows are rebound. Taps report the
 * item and its current position through onClick.
 */
package com.talnenia.connect.ui.parent.practice.courses

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.squareup.picasso.Picasso
import com.talnenia.connect.model.course.CourseOfferedItem
import com.talnenia.connect.utils.ImageHelper
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_course.*

class CoursesAdapter(
    private val repositories: List<CourseOfferedItem>,
    private val activity: Activity,
    private val imageHelper: ImageHelper,
    private val clicked: String,
    private val onClick: (CourseOfferedItem, Int) -> Unit
) :
    RecyclerView.Adapter<CoursesAdapter.ViewHolder>() {

    // Starts false; updateSelection sets it to true, and nothing in this class sets it back.
    var update = false

    val list = mutableListOf<View>()
    // -1 means no selected row; bindData compares it with each row's position.
    var pos = -1
    var first = true
    override fun getItemCount() = repositories.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(
            repositories[position],
            clicked,
            imageHelper,
            activity,
            list,
            update,
            pos,
            position,
            first
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_course, parent, false)

        return ViewHolder(view, onClick)
    }

    // Rebinds every row, because each row reads pos and update only when it is bound.
    fun updateSelection(position: Int) {
        pos = position
        update = true
        notifyDataSetChanged()
    }

    class ViewHolder(
        override val containerView: View,
        private val onClick: (CourseOfferedItem, Int) -> Unit
    ) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindData(
            repository: CourseOfferedItem,
            clicked: String,
            imageHelper: ImageHelper,
            activity: Activity,
            list: List<View>,
            update: Boolean,
            pos: Int,
            p: Int,
            first: Boolean
        ) {
            // A null or blank logo skips the Picasso load and clears the image.
            if (!repository.logo.isNullOrBlank())
                Picasso.get().load(repository.logo).into(imgCourse)
            else {
                // Cancelling keeps an earlier load for a recycled holder from landing in this row
                // after the image is cleared.
                Picasso.get().cancelRequest(imgCourse)
                imgCourse.setImageDrawable(null)
            }

            // With update false, row 0 gets its name only while first is true, and later rows
            // always get it; once update is true, both branches set the same name.
            if (!update && first && p == 0)
                course_name.text = repository.name

            if (!update && p != 0) {
                course_name.text = repository.name
            } else if (update) {
                if (p == pos && pos != -1) {
                    course_name.text = repository.name
                } else {
                    course_name.text = repository.name
                }
            }
            // adapterPosition is read at tap time, so the callback gets the row's current position
            // even if items moved since this bind.
            containerView.setOnClickListener {
                onClick.invoke(repository, adapterPosition)
            }
        }
    }
}
