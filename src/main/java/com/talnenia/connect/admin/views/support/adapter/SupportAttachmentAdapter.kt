/*
 * Lists support attachments, each row showing an image or video icon by type plus the attachment's
 * name, and removes a row when it is tapped. The adapter works on the caller's ArrayList in place.
 * addElement appends to it, and a row tap removes from it by position. Each change is followed by
 * the matching notify call, so the RecyclerView updates only the affected rows.
 */
package com.talnenia.connect.admin.views.support.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.talnenia.connect.admin.views.support.AttachmentType
import com.talnenia.connect.admin.views.support.SupportAttachment

class SupportAttachmentAdapter(private val list: ArrayList<SupportAttachment>) :
    RecyclerView.Adapter<SupportAttachmentAdapter.AttachmentVH>() {

    inner class AttachmentVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(attachment: SupportAttachment, pos: Int) {
            itemView.findViewById<ImageView>(com.connect.talnenia.R.id.ivAttachmentType).setImageDrawable(
                ContextCompat.getDrawable(
                    itemView.context,
                    if (attachment.type == AttachmentType.IMAGE) R.drawable.ic_attachment_image else R.drawable.ic_attachment_video
                )
            )

            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvAttachmentName).text = attachment.name

            itemView.setOnClickListener {
                // The position is read at click time instead of using the bound pos. A row that is
                // no longer placed, such as one already being removed, reports NO_POSITION and is
                // ignored.
                val current = adapterPosition
                if (current != RecyclerView.NO_POSITION) removeElement(current)
            }
        }
    }

    fun addElement(attachment: SupportAttachment) {
        list.add(attachment)
        // After the append, lastIndex is the new item's index. With three items already present,
        // the insert is reported at index 3.
        notifyItemInserted(list.lastIndex)
    }

    private fun removeElement(pos: Int) {
        list.removeAt(pos)
        notifyItemRemoved(pos)
        // Rebinding the rows from pos onward refreshes the position each row was bound with.
        // Without it, those rows would keep the index they had before the removal.
        notifyItemRangeChanged(pos, list.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentVH {
        return AttachmentVH(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_support_attachment,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: AttachmentVH, pos: Int) {
        holder.bind(list[pos], pos)
    }

    override fun getItemCount(): Int = list.size
}
