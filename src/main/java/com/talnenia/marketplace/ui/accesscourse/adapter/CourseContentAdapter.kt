/*
 * Renders one section's contents inside SectionAdapter's list, which supplies selected and
 * onSelect. selected is asked at every bind, so after the parent notifies a change the highlight
 * moves to the row it returns; a tap only reports the position and leaves the highlight to that
 * round trip. The two listener interfaces are the ones SectionAdapter calls when a content is
 * chosen and when the first or last content is reached.
 */
package com.talnenia.marketplace.ui.accesscourse.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.model.marketplace.Content
import com.talnenia.marketplace.R

/**
 * The contents of one course section: name, type, the sub-section title above a sub-section's first content and a
 * lock mark on locked contents (unless everything may be opened); the selected content is highlighted. A tap reports
 * the content's position in the section.
 */
class CourseContentAdapter(
    private val context: Context,
    private val contents: List<Content>,
    private val canAccessEverything: Boolean,
    private val selected: () -> Int,
    private val onSelect: (Int) -> Unit
) : RecyclerView.Adapter<CourseContentAdapter.ViewHolder>() {

    interface ContentClickListener {
        fun onClick(selectedContent: Content, contnetNumber: Int)
    }

    interface ViewPositionListener {
        fun onFirstContent(content: Content)
        fun onLastContent()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvSubSection: TextView = view.findViewById(R.id.tvSubSectionTitle)
        val tvName: TextView = view.findViewById(R.id.tvContentName)
        val tvType: TextView = view.findViewById(R.id.tvContentType)
        val tvLocked: TextView = view.findViewById(R.id.tvContentLocked)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_course_content, parent, false))

    override fun getItemCount() = contents.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val content = contents[position]
        // The sub-section heading appears only on the row flagged as starting a sub-section.
        holder.tvSubSection.visibility = if (content.isStartOfSubSection) View.VISIBLE else View.GONE
        holder.tvSubSection.text = content.subSectionTitle
        // Falls back to the extras title when the content has no name.
        holder.tvName.text = content.name ?: content.extras.title
        holder.tvType.text = content.type
        // The mark shows only for a locked content when not everything may be opened; with
        // canAccessEverything a locked content looks open.
        holder.tvLocked.visibility = if (content.isLocked && !canAccessEverything) View.VISIBLE else View.GONE
        holder.itemView.setBackgroundColor(if (position == selected()) Color.parseColor("#E3F2FD") else Color.TRANSPARENT)
        holder.itemView.setOnClickListener { onSelect(position) }
    }
}
