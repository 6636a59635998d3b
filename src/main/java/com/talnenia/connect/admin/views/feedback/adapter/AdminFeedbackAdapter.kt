/*
 * Lists one question's option strings and highlights at most one of them. selectedPos tracks the
 * highlighted row, and each bind paints the row green if it matches selectedPos and white
 * otherwise. A tap first reports its position to the listener, then moves selectedPos and rebinds
 * both the old and the new row.
 */
package com.talnenia.connect.admin.views.feedback.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.admin.utility.EventListeners

class AdminFeedbackAdapter(
    val context: Context, val options: ArrayList<String>,
    val mListener: EventListeners
) : RecyclerView.Adapter<AdminFeedbackAdapter.VieHolder>() {

    class VieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvOption: TextView = itemView.findViewById(com.connect.talnenia.R.id.tvOption)
    }

    /**
     * -1 means no row is selected, so every row binds white until the first tap.
     */
    var selectedPos = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VieHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.admin_feedback_adapter, parent, false)
        return VieHolder(view)
    }

    override fun onBindViewHolder(holder: VieHolder, position: Int) {
        holder.tvOption.text = options[position]

        if (selectedPos == position)
            selectOption(holder.itemView)
        else deSelectOption(holder.itemView)

        // Tapping row 3 while row 1 is selected rebinds row 1 (now white, since selectedPos has
        // moved to 3) and row 3 (green).
        holder.itemView.setOnClickListener {
            mListener.click(position)

            notifyItemChanged(selectedPos)
            selectedPos = position
            notifyItemChanged(position)
        }
    }

    override fun getItemCount(): Int {
        return options.size
    }

    fun selectOption(view: View) {
view.setBackgroundColor(ContextCompat.getColor(context,R.color.correct_color))
    }

    fun deSelectOption(view: View) {
        view.setBackgroundColor(ContextCompat.getColor(context,R.color.white))
    }

}
