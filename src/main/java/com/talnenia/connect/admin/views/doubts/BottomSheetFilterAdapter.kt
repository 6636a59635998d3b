/*
 * Renders FilterItem names as chips and tracks one selected position. A tap moves the selection,
 * redraws every row and reports the item to the listener, with type deciding whether the subject
 * or chapter callback is used. updateList swaps in new items and drops the selection.
 */
package com.talnenia.connect.admin.views.doubts

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.admin.model.doubts.FilterItem
import com.connect.talnenia.R.id as ViewIds

/** The subject or chapter chips of the doubt filter; the tapped one is shown selected and reported. */
class BottomSheetFilterAdapter(
    private val context: Context,
    private val type: Int,
    private var list: List<FilterItem>,
    private val listener: FilterListener
) : RecyclerView.Adapter<BottomSheetFilterAdapter.FilterVH>() {

    companion object {
        const val FILTER_TYPE_SUBJECT = 0
        const val FILTER_TYPE_CHAPTER = 1
    }

    /**
     * -1 means nothing is selected, since it matches no position.
     */
    private var selected = -1

    fun updateList(items: List<FilterItem>) {
        list = items
        // Reset because the old index would point at an unrelated item in the new list.
        selected = -1
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        FilterVH(LayoutInflater.from(context).inflate(R.layout.item_doubt_filter, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: FilterVH, position: Int) {
        val item = list[position]
        val label = holder.itemView.findViewById<TextView>(ViewIds.tvFilterName)
        label.text = item.name
        label.setBackgroundResource(if (position == selected) R.drawable.filter_item_selected_bg else R.drawable.filter_item_normal_bg)
        label.setTextColor(if (position == selected) Color.WHITE else Color.DKGRAY)
        holder.itemView.setOnClickListener {
            // adapterPosition is read at tap time. notifyDataSetChanged then rebinds every row, so
            // the previously selected chip returns to the normal style.
            selected = holder.adapterPosition
            notifyDataSetChanged()
            // Any type other than FILTER_TYPE_SUBJECT goes to onChapterSelected, not only
            // FILTER_TYPE_CHAPTER.
            if (type == FILTER_TYPE_SUBJECT) listener.onSubjectSelected(item) else listener.onChapterSelected(item)
        }
    }

    class FilterVH(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface FilterListener {
        fun onSubjectSelected(sub: FilterItem)
        fun onChapterSelected(chapter: FilterItem)
    }
}
