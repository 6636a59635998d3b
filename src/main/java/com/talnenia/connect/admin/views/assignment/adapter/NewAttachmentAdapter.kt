/*
 * Shows a numbered list of assignment attachments in a RecyclerView, with one attchment_adapter
 * row per list entry. The type passed in decides how each row's action icon is set up. A tap on
 * that icon sends the row's position back through mListener.click, so the caller maps the index to
 * its own list.
 */
package com.talnenia.connect.admin.views.assignment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.assignment.RespFetchAssignmentDetails
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.utils.ViewUtils

/**
 * type is only compared against 1 and 2 in bindData. Any other value leaves the imgAttDelete icon
 * as the layout defines it.
 */
class NewAttachmentAdapter(
    val context: Context,
    val list: List<RespFetchAssignmentDetails.Attachement>,
    val type: Int, val mListener: EventListeners
) :
    RecyclerView.Adapter<NewAttachmentAdapter.AttachmentVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentVH {
        val view =
            LayoutInflater.from(context).inflate(R.layout.attchment_adapter, parent, false)
        return AttachmentVH(view)
    }

    override fun onBindViewHolder(holder: AttachmentVH, position: Int) {
        holder.bindData(list[position], position)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class AttachmentVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(attachment: RespFetchAssignmentDetails.Attachement, position: Int) {
            // Labels start at 1, so the entry at position 0 named report.pdf shows as "1
            // report.pdf".
            itemView.findViewById<TextView>(ViewIds.tvPdfName).text =
                (position + 1).toString() + " " + attachment.name
            when (type) {
                1 -> {
                    ViewUtils.show(itemView.findViewById<ImageView>(ViewIds.imgAttDelete))
                    itemView.findViewById<ImageView>(ViewIds.imgAttDelete)
                        .setImageResource(R.drawable.ic_download)
                }
                2 -> {
                    ViewUtils.show(itemView.findViewById<ImageView>(ViewIds.imgAttDelete))
                }
            }
            // The listener is attached for every type, including those where the icon was not made
            // visible here. It reports the position given at bind time.
            itemView.findViewById<ImageView>(ViewIds.imgAttDelete)
                .setOnClickListener { mListener.click(position) }
        }
    }
}
