/*
 * Shows a fixed list of purchased courses in a RecyclerView and narrows it by two criteria. One is
 * a name search that arrives through Android's Filter; the other is an exact category set by
 * applyTagFilter. Both are kept in fields, and matching() always applies the two together, so
 * changing either one recomputes the list from the full items. The visible subset lives in shown,
 * which every bind and count reads.
 */
package com.talnenia.marketplace.ui.mycourses

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.model.marketplace.Item
import com.talnenia.marketplace.R

/**
 * The purchased courses: name, category and description; `filter` searches by name and applyTagFilter keeps one
 * category (both together narrow the list). A tap reports the course.
 */
class MyCourseAdapter(
    private val context: Context,
    private val items: List<Item>,
    private val listener: MyCourseListener
) : RecyclerView.Adapter<MyCourseAdapter.ViewHolder>(), Filterable {

    /**
     * The only call in this adapter passes true for isClicked.
     */
    interface MyCourseListener {
        fun courseResult(itemClicked: Item, isClicked: Boolean)
    }

    /**
     * The trimmed text of the last filter() call. It is kept so that a later tag change still
     * applies the search.
     */
    private var search = ""
    /**
     * Null means no category restriction.
     */
    private var tag: String? = null
    /**
     * Starts as the full list. Positions always index this list, not items.
     */
    private var shown: List<Item> = items

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvMyCourseName)
        val tvCategory: TextView = view.findViewById(R.id.tvMyCourseCategory)
        val tvDescription: TextView = view.findViewById(R.id.tvMyCourseDescription)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_my_course, parent, false))

    override fun getItemCount() = shown.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = shown[position]
        holder.tvName.text = item.name
        // A course with no category shows a blank field rather than failing.
        holder.tvCategory.text = item.pr_cat?.name ?: ""
        holder.tvDescription.text = item.description ?: ""
        // Captures the item bound at this position, so a click reports the course that was shown
        // in the row.
        holder.itemView.setOnClickListener { listener.courseResult(item, true) }
    }

    fun applyTagFilter(tag: String) {
        this.tag = tag
        refresh()
    }

    fun clearTagFilter() {
        tag = null
        refresh()
    }

    /**
     * The name match is case-insensitive containment, and a missing name counts as empty. The
     * category match is exact and case-sensitive. For example, search "kot" with tag "Coding"
     * keeps "Kotlin Basics" only if its category name is exactly "Coding".
     */
    private fun matching(): List<Item> = items.filter {
        (it.name ?: "").contains(search, ignoreCase = true) && (tag == null || it.pr_cat?.name == tag)
    }

    @Suppress("NotifyDataSetChanged")
    private fun refresh() {
        shown = matching()
        notifyDataSetChanged()
    }

    override fun getFilter() = object : Filter() {
        // Android runs this on a worker thread. search is written here before matching() reads it.
        override fun performFiltering(constraint: CharSequence?) = FilterResults().apply {
            search = constraint?.toString()?.trim() ?: ""
            values = matching()
        }

        @Suppress("UNCHECKED_CAST", "NotifyDataSetChanged")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            // Runs on the UI thread, so shown is swapped and redrawn there.
            shown = results.values as List<Item>
            notifyDataSetChanged()
        }
    }
}
