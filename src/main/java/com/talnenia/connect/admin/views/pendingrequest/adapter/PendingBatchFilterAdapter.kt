/*
 * Lists batch filters as checkboxes labeled with the name and pending count, and keeps the
 * selection in the items themselves: toggling a box sets that batch's isSelected, so reading the
 * list later gives the chosen filters.
 */
package com.talnenia.connect.admin.views.pendingrequest.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.checkbox.MaterialCheckBox
import com.talnenia.connect.admin.model.pendingrequest.RespFetchStudentPendingRequests

class PendingBatchFilterAdapter(
    private val list: List<RespFetchStudentPendingRequests.PendingBatchFilter>
) : RecyclerView.Adapter<PendingBatchFilterAdapter.FilterVH>() {
    inner class FilterVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(batch: RespFetchStudentPendingRequests.PendingBatchFilter) {
            // A batch named Science with pendingUsers 12 shows as Science (12).
            itemView.findViewById<MaterialCheckBox>(ViewIds.mcbFilter).text =
                batch.name + " (${batch.pendingUsers})"
            // The old listener is removed first, since otherwise setting isChecked on a reused
            // view would fire the previous row's listener and overwrite that batch's isSelected.
            itemView.findViewById<MaterialCheckBox>(ViewIds.mcbFilter).setOnCheckedChangeListener(null)
            // A null isSelected shows as unchecked.
            itemView.findViewById<MaterialCheckBox>(ViewIds.mcbFilter).isChecked =
                batch.isSelected ?: false

            itemView.findViewById<MaterialCheckBox>(ViewIds.mcbFilter)
                .setOnCheckedChangeListener { pv, b ->
                    batch.isSelected = b
                }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterVH {
        return FilterVH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_filter_batch_row, parent, false)
        )
    }

    override fun onBindViewHolder(holder: FilterVH, pos: Int) {
        holder.bindData(list[pos])
    }

    override fun getItemCount(): Int = list.size
}
