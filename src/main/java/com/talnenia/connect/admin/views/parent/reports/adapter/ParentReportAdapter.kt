/*
 * Shows parent messages as list rows and reports button taps to a listener by row position.
 * RecyclerView inflates item_parent_received_report for each holder. onBindViewHolder then hands
 * the message at that index, together with the index, to MessageVH.bindData, which fills the texts
 * and attaches the click handlers.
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
import com.talnenia.connect.admin.model.parent.RespFetchAllParentMessages
import com.talnenia.connect.admin.utility.DualEventListeners

class ParentReportAdapter(
    private val list: List<RespFetchAllParentMessages>,
    private val eventListeners: DualEventListeners
) : RecyclerView.Adapter<ParentReportAdapter.MessageVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_parent_received_report, parent, false)
        return MessageVH(view)
    }

    override fun onBindViewHolder(holder: MessageVH, position: Int) {
        holder.bindData(list[position], position)
    }

    override fun getItemCount(): Int = list.size

    inner class MessageVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(message: RespFetchAllParentMessages, pos: Int) {
            itemView.findViewById<TextView>(ViewIds.tvParentName).text = message.askedBy?.name
            itemView.findViewById<TextView>(ViewIds.tvMessage).text = message.message
            // A null reply count shows as "Replies: 0". The text goes into the tvStudentName view.
            itemView.findViewById<TextView>(ViewIds.tvStudentName).text = "Replies: ${message.replies ?: 0}"
            itemView.findViewById<MaterialButton>(ViewIds.btnReply).text = itemView.resources.getString(R.string.view)

            // Both buttons report the same bound position. The reply button passes code 1 and the
            // expand button passes code 2, so the listener tells them apart by the second
            // argument.
            itemView.findViewById<MaterialButton>(ViewIds.btnReply).setOnClickListener {
                eventListeners.click(pos, 1)
            }

            itemView.findViewById<MaterialButton>(ViewIds.btnExpand).setOnClickListener {
                eventListeners.click(pos, 2)
            }
        }
    }
}
