package com.talnenia.connect.quizrevamp.create.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.quizrevamp.model.create.DataItem

/**
 * Question tags as chips: type 1 lists the tags that can be picked, type 2 the picked ones (with a remove mark).
 * A tap hands the tag's position to the listener.
 */
class QuizTagAdapter(
    val context: Context,
    list: List<DataItem>?,
    val type: Int,
    val mListener: DualEventListeners
) : RecyclerView.Adapter<QuizTagAdapter.ViewHolder>() {
    private val items = ArrayList<DataItem>(list.orEmpty())

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTagName: TextView = itemView.findViewById(R.id.tvTagName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.quiz_tag_adapter, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvTagName.text = if (type == 2) "${items[position].name}  ✕" else items[position].name
        holder.itemView.setOnClickListener { mListener.click(holder.adapterPosition) }
    }

    override fun getItemCount() = items.size

    /** Shows the given tags; a global search lists matches from every level, the same way. */
    fun updateItems(list: List<DataItem>, globalSearch: Boolean) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }
}
