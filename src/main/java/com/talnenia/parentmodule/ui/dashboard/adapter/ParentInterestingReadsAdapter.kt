/*
 * Shows each recommended read with its title and an image loaded by Glide. The tapped row's
 * position is reported to an EventListeners, and that listener decides what a tap does.
 */
package com.talnenia.parentmodule.ui.dashboard.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.model.interestingreads.RespFetchInterestingReads

/** Reads the institute recommends; a tap reports the row to the listener. */
class ParentInterestingReadsAdapter(
    private val list: List<RespFetchInterestingReads>,
    private val listener: EventListeners
) : RecyclerView.Adapter<ParentInterestingReadsAdapter.ReadVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ReadVH(LayoutInflater.from(parent.context).inflate(R.layout.item_parent_interesting_read, parent, false))

    override fun onBindViewHolder(holder: ReadVH, position: Int) = holder.bindData(list[position], position)

    override fun getItemCount(): Int = list.size

    /**
     * It is inner so that the click lambda can reach the adapter's listener.
     */
    inner class ReadVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(read: RespFetchInterestingReads, pos: Int) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = read.title
            // Glide binds the load to this row's view, and loading into the same ImageView
            // replaces any earlier request when the row is recycled.
            Glide.with(itemView).load(read.imageUrl).into(itemView.findViewById<ImageView>(R.id.ivRead))
            // The whole row is the click target, and it reports the position it was bound with.
            itemView.setOnClickListener { listener.click(pos) }
        }
    }
}
