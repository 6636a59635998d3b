/*
 * Shows each parent message with its asker, text and reply count, and forwards button taps through
 * DualEventListeners as a position plus an action code. The reply button sends code 1 and the
 * expand button sends code 2, so the receiving listener tells the two apart by the second
 * argument.
 */
package com.talnenia.connect.admin.views.parent.messages.adapter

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

class ParentMessageAdapter(
    private val list: List<RespFetchAllParentMessages>,
    private val eventListeners: DualEventListeners
) : RecyclerView.Adapter<ParentMessageAdapter.MessageVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageVH =
        MessageVH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_parent_message, parent, false)
        )

    override fun onBindViewHolder(holder: MessageVH, position: Int) {
        holder.bindData(list[position], position)
    }

    override fun getItemCount(): Int = list.size

    inner class MessageVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(message: RespFetchAllParentMessages, pos: Int) {
            val binding = itemView

            // A null askedBy leaves the name view empty.
            binding.findViewById<TextView>(ViewIds.tvParentName).text = message.askedBy?.name

            binding.findViewById<TextView>(ViewIds.tvMessage).text = message.message

            // A missing reply count shows as Replies: 0, and the count is written into the
            // tvStudentName view.
            binding.findViewById<TextView>(ViewIds.tvStudentName).text =
                "Replies: ${message.replies ?: 0}"

            binding.findViewById<MaterialButton>(ViewIds.btnReply).setOnClickListener {
                // pos is the index at bind time, matching the list given to this adapter.
                eventListeners.click(pos, 1)
            }

            binding.findViewById<MaterialButton>(ViewIds.btnExpand).setOnClickListener {
                eventListeners.click(pos, 2)
            }
        }
    }
}
