/*
 * Displays question-and-answer rows that expand and collapse on tap. Each FaqModel's isExpanded
 * flag holds the expansion state rather than the views, so the state survives scrolling and
 * recycling. bindData reads that flag to show the answer, tint the row and turn the arrow. A click
 * on the row flips the flag and asks the RecyclerView to rebind that row.
 */
package com.talnenia.connect.admin.views.notification.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.notification.FaqModel

class FaqAdapter(private val mContext: Context, private val list: List<FaqModel>) :
    RecyclerView.Adapter<FaqAdapter.FaqVH>() {
    inner class FaqVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(faq: FaqModel, position: Int) {
            itemView.findViewById<TextView>(ViewIds.tvQuestion).text = faq.q
            itemView.findViewById<TextView>(ViewIds.tvAnswer).text = faq.a
            itemView.findViewById<TextView>(ViewIds.tvAnswer).isVisible = faq.isExpanded
            itemView.findViewById<LinearLayout>(ViewIds.llContainer)
                .setBackgroundColor(
                    ContextCompat.getColor(
                        mContext,
                        if (faq.isExpanded) R.color.very_light_blue else R.color.white
                    )
                )
            // An expanded row turns the arrow by 180 degrees and a collapsed one resets it to 0,
            // so a recycled view never keeps the previous row's angle.
            itemView.findViewById<ImageView>(ViewIds.ivArrow)
                .rotation = if (faq.isExpanded) 180f else 0f
            itemView.setOnClickListener {
                // The model flag must change before notifyItemChanged, because the rebind that
                // call schedules reads isExpanded to redraw the row.
                faq.isExpanded = !faq.isExpanded
                notifyItemChanged(position)
            }

        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_faq, parent, false)
        return FaqVH(view)
    }

    override fun onBindViewHolder(holder: FaqVH, position: Int) {
        holder.bindData(list[position], position)
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
