/*
 * Fills item_pending_parent rows with parent requests, showing parent name, user name and student
 * type. The isPending flag picks the action set: accept and reject while pending, restore
 * otherwise. Every click goes to DualEventListeners as the row position plus a code, 1 accept, 2
 * reject, 3 restore and 4 the row itself, so the caller maps the position back into its own list.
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
import com.talnenia.connect.admin.model.parent.RespFetchParentPendingRequests
import com.talnenia.connect.admin.utility.DualEventListeners

class ParentPendingRequestAdapter(
    private val list: List<RespFetchParentPendingRequests>,
    private val isPending: Boolean = true,
    private val eventListeners: DualEventListeners
) : RecyclerView.Adapter<ParentPendingRequestAdapter.PendingVH>() {

    inner class PendingVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * All three buttons are set on every bind, so a row shows exactly accept and reject when
         * isPending is true and only restore when it is false, whatever the layout's defaults are.
         */
        fun bindData(parent: RespFetchParentPendingRequests, pos: Int) {
            itemView.findViewById<TextView>(ViewIds.tvParentName).text = parent.parentName
            itemView.findViewById<TextView>(ViewIds.tvStudentName).text = parent.userName
            itemView.findViewById<TextView>(ViewIds.tvTag).text = parent.studentType

            itemView.findViewById<MaterialButton>(ViewIds.btnAccept).visibility =
                if (isPending) View.VISIBLE else View.GONE
            itemView.findViewById<MaterialButton>(ViewIds.btnReject).visibility =
                if (isPending) View.VISIBLE else View.GONE
            itemView.findViewById<MaterialButton>(ViewIds.btnRestore).visibility =
                if (!isPending) View.VISIBLE else View.GONE

            // Listeners are replaced on each bind and capture pos as it was at bind time; once
            // position 2 is bound, tapping accept sends click(2, 1).
            itemView.findViewById<MaterialButton>(ViewIds.btnAccept).setOnClickListener {
                eventListeners.click(pos, 1)
            }
            itemView.findViewById<MaterialButton>(ViewIds.btnReject).setOnClickListener {
                eventListeners.click(pos, 2)
            }
            itemView.findViewById<MaterialButton>(ViewIds.btnRestore).setOnClickListener {
                eventListeners.click(pos, 3)
            }
            itemView.setOnClickListener {
                eventListeners.click(pos, 4)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PendingVH =
        PendingVH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_pending_parent, parent, false)
        )

    /**
     * pos serves both as the index into list and as the position reported to the listener.
     */
    override fun onBindViewHolder(holder: PendingVH, pos: Int) {
        holder.bindData(list[pos], pos)
    }

    override fun getItemCount(): Int = list.size

}
