/*
 * Shows student search results with a name, an optional phone and batch names, and reports a tap
 * on a row's view button as the row position. onBindViewHolder passes each result and its index to
 * SearchVH.bindData, which fills one item_student_search layout.
 */
package com.talnenia.connect.admin.views.parent.reports.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.parent.RespSearchStudentByName
import com.talnenia.connect.admin.utility.EventListeners

class StudentSearchAdapter(
    private val list: List<RespSearchStudentByName>,
    private val eventListeners: EventListeners
) : RecyclerView.Adapter<StudentSearchAdapter.SearchVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_student_search, parent, false)
        return SearchVH(view)
    }

    override fun onBindViewHolder(holder: SearchVH, pos: Int) {
        holder.bindData(list[pos], pos)
    }

    override fun getItemCount(): Int = list.size

    inner class SearchVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(student: RespSearchStudentByName, pos: Int) {
            itemView.findViewById<TextView>(ViewIds.tvName).text = student.name
            itemView.findViewById<TextView>(ViewIds.tvPhone).text = student.phone
            // Visibility is set in both branches because a recycled row may still be hidden from
            // an earlier student. Blank, empty or null phones hide the view.
            itemView.findViewById<TextView>(ViewIds.tvPhone).visibility = if (student.phone.isNullOrBlank()) View.GONE else View.VISIBLE

            // Null batches become an empty list, which hides the view. Two batches A and B show as
            // "A • B".
            val names = student.batches.orEmpty().map { it.name }
            itemView.findViewById<TextView>(ViewIds.tvBatch).text = names.joinToString(" • ")
            itemView.findViewById<TextView>(ViewIds.tvBatch).visibility = if (names.isEmpty()) View.GONE else View.VISIBLE

            // Only the bound position reaches the listener.
            itemView.findViewById<MaterialButton>(ViewIds.btnView).setOnClickListener {
                eventListeners.click(pos)
            }
        }
    }
}
