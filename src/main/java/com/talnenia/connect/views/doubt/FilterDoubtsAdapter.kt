/*
 * Shows Batche entries as text chips and remembers one chosen position. A tap stores the holder's
 * current adapter position and reports that entry's id and position to the DoubtsFilterListner.
 * The highlight comes from comparing each bound position with the stored one.
 */
package com.talnenia.connect.views.doubt

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.data.model.user.Batche

/** One chip per entry (subject, chapter or answered state); the tapped chip is marked and handed to the listener. */
class FilterDoubtsAdapter(
    val context: Context,
    val list: List<Batche>,
    val listener: DoubtsFilterListner
) : RecyclerView.Adapter<FilterDoubtsAdapter.ViewHolder>() {
    /**
     * -1 matches no row, so nothing is highlighted before the first tap.
     */
    private var selected = -1

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvFilterName: TextView = itemView.findViewById(R.id.tvFilterName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_doubt_filter, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvFilterName.text = list[position].name
        // Selected state and background are set on both branches at every bind, so a recycled row
        // loses an old highlight; 0 as an ARGB colour is fully transparent.
        holder.tvFilterName.isSelected = position == selected
        holder.tvFilterName.setBackgroundColor(
            if (position == selected) context.resources.getColor(R.color.correct_color) else 0
        )
        holder.itemView.setOnClickListener {
            // The position is read at tap time, not captured at bind, so the reported id belongs
            // to the row as it stands when tapped.
            selected = holder.adapterPosition
            listener.click(list[selected].id, selected)
        }
    }
}
