/*
 * Fills rows with student requests, reusing the parent row layout item_pending_parent: the user
 * name goes in the tvParentName slot, the batch name in tvStudentName, and the tag is hidden.
 * Button visibility and click codes follow the same scheme as ParentPendingRequestAdapter, accept
 * 1, reject 2, restore 3 and row 4, each sent with the bound position to DualEventListeners.
 */
package com.talnenia.connect.admin.views.pendingrequest.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.model.pendingrequest.RespFetchStudentPendingRequests
import com.talnenia.connect.admin.utility.DualEventListeners

class StudentPendingRequestAdapter(
    private val list: List<RespFetchStudentPendingRequests.PendingRequest>,
    private val isPending: Boolean = true,
    private val eventListeners: DualEventListeners
) : RecyclerView.Adapter<StudentPendingRequestAdapter.PendingVH>() {

    inner class PendingVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(student: RespFetchStudentPendingRequests.PendingRequest, pos: Int) {
            itemView.findViewById<TextView>(ViewIds.tvParentName).text = student.userName
            itemView.findViewById<TextView>(ViewIds.tvStudentName).text = student.batchName
            // The tag has no student counterpart here, so it is hidden on every bind.
            itemView.findViewById<TextView>(ViewIds.tvTag).visibility = View.GONE

            // Accept and reject show only when isPending is true and restore only when it is
            // false, so each row offers one action set.
            itemView.findViewById<MaterialButton>(ViewIds.btnAccept).visibility =
                if (isPending) View.VISIBLE else View.GONE
            itemView.findViewById<MaterialButton>(ViewIds.btnReject).visibility =
                if (isPending) View.VISIBLE else View.GONE
            itemView.findViewById<MaterialButton>(ViewIds.btnRestore).visibility =
                if (!isPending) View.VISIBLE else View.GONE

            itemView.findViewById<MaterialButton>(ViewIds.btnAccept).setOnClickListener {
                eventListeners.click(pos, 1)
            }
            itemView.findViewById<MaterialButton>(ViewIds.btnReject).setOnClickListener {
                eventListeners.click(pos, 2)
            }
            itemView.findViewById<MaterialButton>(ViewIds.btnRestore).setOnClickListener {
                eventListeners.click(pos, 3)
            }
            // The whole row reports code 4, separate from the button codes, using the position
            // captured at bind time.
            itemView.setOnClickListener {
                eventListeners.click(pos, 4)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PendingVH {
        return PendingVH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_pending_parent, parent, false)
        )
    }

    /**
     * pos indexes list and is also the position passed to click, so the caller must read from the
     * same list it gave this adapter.
     */
    override fun onBindViewHolder(holder: PendingVH, pos: Int) {
        holder.bindData(list[pos], pos)
    }

    override fun getItemCount(): Int = list.size
}
