/*
 * Lists a submission's attachments by name from a list fixed at construction, with one row layout
 * per item. Each row tap is reported to the listener with that row's position, and the listener
 * decides what to do with it.
 */
package com.talnenia.connect.admin.views.assignment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.admin.model.assignment.AttachementsItem
import com.talnenia.connect.admin.utility.EventListeners
import com.connect.talnenia.R.id as ViewIds

/** The files of a student's submission; a tap downloads the file through click(pos). */
class AssignmentAttachmentAdapter(
    private val context: Context,
    private val list: List<AttachementsItem>,
    private val mListener: EventListeners
) : RecyclerView.Adapter<AssignmentAttachmentAdapter.AttachmentVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        AttachmentVH(LayoutInflater.from(context).inflate(R.layout.item_submission_attachment, parent, false))

    /**
     * The row count comes straight from the list given at construction; the adapter never adds or
     * removes entries.
     */
    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: AttachmentVH, position: Int) {
        holder.itemView.findViewById<TextView>(ViewIds.tvAttachmentName).text = list[position].name
        // The listener gets the position at bind time, which the caller maps back to its own list
        // of attachments.
        holder.itemView.setOnClickListener { mListener.click(position) }
    }

    class AttachmentVH(itemView: View) : RecyclerView.ViewHolder(itemView)
}
