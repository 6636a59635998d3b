/*
 * Lists organisation parents, one row per item, showing the parent name and the student name. A
 * tap on a whole row is reported to EventListeners as the row's index into the same list.
 */
package com.talnenia.connect.admin.views.parent.bulkupload.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id.tvParentName
import com.connect.talnenia.R.id.tvStudentName
import com.talnenia.connect.admin.model.parent.RespFetchOrgParents
import com.talnenia.connect.admin.utility.EventListeners

class ParentListAdapter(
    private val list: List<RespFetchOrgParents>,
    private val eventListeners: EventListeners
) : RecyclerView.Adapter<ParentListAdapter.ParentVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_org_parents, parent, false)
        return ParentVH(view)
    }

    override fun onBindViewHolder(holder: ParentVH, pos: Int) {
        holder.bindData(list[pos], pos)
    }

    override fun getItemCount() = list.size

    inner class ParentVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(parent: RespFetchOrgParents, pos: Int) {
            itemView.findViewById<TextView>(tvParentName).text = parent.name
            itemView.findViewById<TextView>(tvStudentName).text = parent.studentName
            // Only the position is passed, so the caller finds the tapped parent by indexing its
            // own copy of the list, and both lists must keep the same order.
            itemView.setOnClickListener { eventListeners.click(pos) }
        }
    }
}
