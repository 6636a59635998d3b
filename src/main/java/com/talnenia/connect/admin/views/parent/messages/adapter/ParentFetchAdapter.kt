/*
 * Lists the parents fetched for a student in a RecyclerView, one item_parent_search row each, and
 * reports taps back through EventListeners by row index. Rows are bound from the list passed in,
 * which the adapter never changes.
 */
package com.talnenia.connect.admin.views.parent.messages.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.parent.RespFetchAllParentsOfStudent
import com.talnenia.connect.admin.utility.EventListeners

class ParentFetchAdapter(
    private val list: List<RespFetchAllParentsOfStudent>,
    private val eventListeners: EventListeners
) : RecyclerView.Adapter<ParentFetchAdapter.SearchVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchVH =
        SearchVH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_parent_search, parent, false)
        )

    override fun onBindViewHolder(holder: SearchVH, pos: Int) {
        // The position is captured at bind time and handed on to the click listener.
        holder.bindData(list[pos], pos)
    }

    override fun getItemCount(): Int = list.size

    inner class SearchVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(
            parent: RespFetchAllParentsOfStudent,
            pos: Int
        ) {
            val binding = itemView

            binding.findViewById<TextView>(ViewIds.tvParentName).text = parent.parentName

            binding.findViewById<TextView>(ViewIds.tvParentPhone).text = parent.parentPhone
            // A null or blank phone hides the view instead of leaving an empty line.
            binding.findViewById<TextView>(ViewIds.tvParentPhone).visibility =
                if (parent.parentPhone.isNullOrBlank()) View.GONE else View.VISIBLE

            binding.setOnClickListener {
                // Sends the bound index, not the item, so the listener must look it up in the same
                // list.
                eventListeners.click(pos)
            }
        }
    }
}
