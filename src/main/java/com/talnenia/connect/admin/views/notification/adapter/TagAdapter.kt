/*
 * Shows tags as coloured chips. Here total is the overall tag count and may be larger than the
 * number of rows in the list. When total is above 4, the last row becomes a white "more" chip and
 * the other rows are drawn blue with white text. Otherwise rows only get their text and keep the
 * layout's colours.
 */
package com.talnenia.connect.admin.views.notification.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView

class TagAdapter(private val list: List<String>, private val total: Int) :
    RecyclerView.Adapter<TagAdapter.TagVH>() {
    inner class TagVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(title: String, position: Int) {
            // Worked example: with total 7, the last position shows "+4 more" in place of its own
            // title, because 3 is subtracted from total.
            if (total > 4) {
                if (position == (list.size - 1)) {
                    itemView.findViewById<MaterialCardView>(ViewIds.mcvTag)
                        .setCardBackgroundColor(itemView.resources.getColor(R.color.white))
                    itemView.findViewById<MaterialTextView>(ViewIds.tvTitle)
                        .setTextColor(itemView.resources.getColor(R.color.new_main_blue))
                    itemView.findViewById<MaterialTextView>(ViewIds.tvTitle)
                        .text = "+${total - 3} more"
                } else {
                    itemView.findViewById<MaterialCardView>(ViewIds.mcvTag)
                        .setCardBackgroundColor(itemView.resources.getColor(R.color.new_main_blue))
                    itemView.findViewById<MaterialTextView>(ViewIds.tvTitle)
                        .setTextColor(itemView.resources.getColor(R.color.white))
                    itemView.findViewById<MaterialTextView>(ViewIds.tvTitle).text = title
                }
            } else {
                // This branch sets no colours. Because total never changes within one adapter, no
                // row here was coloured by the other branch.
                itemView.findViewById<MaterialTextView>(ViewIds.tvTitle).text = title
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagVH {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_tag_adapter, parent, false)
        return TagVH(view)
    }

    override fun onBindViewHolder(holder: TagVH, position: Int) {
        holder.bindData(list[position], position)
    }

    override fun getItemCount(): Int {
        // The row count follows the list, not total.
        return list.size
    }
}
