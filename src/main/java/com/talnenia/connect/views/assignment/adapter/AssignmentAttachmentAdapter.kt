/*
 * Displays attachments as numbered, underlined file names in a RecyclerView. Each row shows its
 * 1-based position and the name. Tapping the name hands the attachment's url and name to
 * AssignmentDetailActivity.assignmentDetailInterface.onDownload, so that shared member has to be
 * available whenever a row is tapped.
 */
package com.talnenia.connect.views.assignment.adapter

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id.tvAttachmentName
import com.connect.talnenia.R.id.tvPosition
import com.talnenia.connect.views.assignment.activity.AssignmentDetailActivity
import com.talnenia.connect.views.assignment.model.GenericAttachment

class AssignmentAttachmentAdapter(private val attachList: List<GenericAttachment>, private val context: Context) : RecyclerView.Adapter<AssignmentAttachmentAdapter.AttachmentVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentVH {
        val view = LayoutInflater.from(context).inflate(R.layout.item_assignment_attachment, parent, false)
        return AttachmentVH(view)
    }

    override fun onBindViewHolder(holder: AttachmentVH, position: Int) {
        // The list position is passed along so the row can print its own number.
        holder.bindData(attachList[position], position)
    }

    override fun getItemCount(): Int {
        return attachList.size
    }

    inner class AttachmentVH(itemView: View): RecyclerView.ViewHolder(itemView) {

        fun bindData(attachment: GenericAttachment, position: Int) {
            // The number is 1-based; for example, the first row shows "1".
            itemView.findViewById<TextView>(tvPosition).text = (position + 1).toString()
            val fileName = SpannableString(attachment.name)
            // The underline spans the whole name, from index 0 to its length.
            fileName.setSpan(UnderlineSpan(), 0, fileName.length, 0)
            itemView.findViewById<TextView>(tvAttachmentName).text = fileName
            itemView.findViewById<TextView>(tvAttachmentName).setOnClickListener {
                // url and name are read with !!, so an attachment missing either throws when
                // tapped.
                AssignmentDetailActivity.assignmentDetailInterface.onDownload(attachment.url!!, attachment.name!!)
            }
        }
    }
}
