/*
 * Keeps the section list's state in three indices: the expanded section and the selected section
 * and content. Each bind rebuilds the section's inner CourseContentAdapter with a lambda that
 * reads the current selection and a callback into select, so every change goes through
 * notifyDataSetChanged and a full rebind. select then reports the content to contentClickListener
 * and checks it against the course's first and last positions.
 */
package com.talnenia.marketplace.ui.accesscourse.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.marketplace.R
import com.talnenia.marketplace.model.coursecontent.CourseSection

/**
 * The course player's sections, one expanded at a time (at first the section the screen was opened at), each with its
 * contents. Selecting a content (a tap, or selectContent for next/previous) highlights it and reports it; the first
 * and last contents of the course are reported as such, and reaching the last one finishes the course.
 */
class SectionAdapter(
    private val context: Context,
    private val sections: List<CourseSection>,
    private val contentClickListener: CourseContentAdapter.ContentClickListener,
    private val sectionUpdateListener: SectionUpdateListener,
    sectionNumber: Int,
    private val viewPositionListener: CourseContentAdapter.ViewPositionListener,
    private val canAccessEverything: Boolean
) : RecyclerView.Adapter<SectionAdapter.ViewHolder>() {

    interface SectionUpdateListener {
        fun onCourseFinished()
    }

    /**
     * -1 means no section is expanded.
     */
    private var expanded = sectionNumber
    /**
     * Both stay -1 until select first runs, so nothing is highlighted.
     */
    private var selectedSection = -1
    private var selectedContent = -1

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvCourseSectionName)
        val tvCount: TextView = view.findViewById(R.id.tvCourseSectionCount)
        val rvContents: RecyclerView = view.findViewById(R.id.rvSectionContents)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_course_section, parent, false))

    override fun getItemCount() = sections.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val section = sections[position]
        holder.tvName.text = section.name
        holder.tvCount.text = "${section.contents.size} contents"
        holder.rvContents.visibility = if (position == expanded) View.VISIBLE else View.GONE
        holder.rvContents.layoutManager = LinearLayoutManager(context)
        // Only the selected section's inner list sees the content number; e.g. with section 1,
        // content 2 selected, section 0 gets -1 and section 1 highlights row 2.
        holder.rvContents.adapter = CourseContentAdapter(context, section.contents, canAccessEverything,
            { if (selectedSection == position) selectedContent else -1 }) { select(position, it) }
        holder.itemView.findViewById<View>(R.id.llCourseSectionHeader).setOnClickListener {
            // Tapping the open section's header collapses it; any other header opens that section
            // and closes the rest.
            expandSection(if (expanded == position) -1 else position)
        }
    }

    @Suppress("NotifyDataSetChanged")
    fun expandSection(sectionNo: Int) {
        expanded = sectionNo
        notifyDataSetChanged()
    }

    /**
     * Only the section and content numbers are used; the numbers must point at an existing content
     * of an existing section.
     */
    fun selectContent(index: ContentIndex) = select(index.sectionNo, index.contentNo)

    @Suppress("NotifyDataSetChanged")
    private fun select(sectionNo: Int, contentNo: Int) {
        selectedSection = sectionNo
        selectedContent = contentNo
        notifyDataSetChanged()
        val content = sections[sectionNo].contents[contentNo]
        contentClickListener.onClick(content, contentNo)
        if (sectionNo == 0 && contentNo == 0) viewPositionListener.onFirstContent(content)
        // With 3 sections, the last holding 4 contents, section 2 content 3 reports onLastContent
        // and then onCourseFinished, on every selection of it.
        if (sectionNo == sections.lastIndex && contentNo == sections[sectionNo].contents.lastIndex) {
            viewPositionListener.onLastContent()
            sectionUpdateListener.onCourseFinished()
        }
    }
}
