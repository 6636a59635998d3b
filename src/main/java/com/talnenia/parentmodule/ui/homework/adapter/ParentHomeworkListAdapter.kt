/*
 * Fills one RecyclerView row per homework entry with its title, its batches joined by bullets, one
 * status label chosen by type, and marks taken from the first submission. The view-submission link
 * reports the row position through EventListeners, and the caller maps that position back to its
 * own list.
 */
package com.talnenia.parentmodule.ui.homework.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.model.homework.RespFetchAllHomework

class ParentHomeworkListAdapter(private val list : List<RespFetchAllHomework>, private val eventListeners: EventListeners) : RecyclerView.Adapter<ParentHomeworkListAdapter.HomeworkVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeworkVH {
        return HomeworkVH(LayoutInflater.from(parent.context).inflate(R.layout.item_homework_list, parent, false))
    }

    override fun onBindViewHolder(holder: HomeworkVH, pos: Int) {
        // The position is passed down so the click handler can report which row was tapped.
        holder.bindData(list[pos], pos)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class HomeworkVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(homework: RespFetchAllHomework, pos: Int) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = homework.title
            // A null batch list gives empty text; for example ["A", "B"] becomes "A • B".
            itemView.findViewById<TextView>(R.id.tvBatch).text = (homework.batches ?: emptyList()).joinToString(" \u2022 ")

            // At most one status label is shown, and only for the types "submitted", "upcoming" or
            // "notSubmitted". Any other type hides all three.
            itemView.findViewById<TextView>(R.id.tvSubmitted).visibility = if(homework.type == "submitted") View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.tvUpcoming).visibility = if (homework.type == "upcoming") View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.tvMissed).visibility = if (homework.type == "notSubmitted") View.VISIBLE else View.GONE

            val submissions = homework.submissions ?: emptyList()

            itemView.findViewById<TextView>(R.id.tvViewSubmission).visibility = if (submissions.isNotEmpty()) View.VISIBLE else View.GONE
            // The listener is attached on every bind, even when the link is hidden, because views
            // are recycled. It reports the position captured at bind time.
            itemView.findViewById<TextView>(R.id.tvViewSubmission).setOnClickListener {
                eventListeners.click(pos)
            }

            if(submissions.isNotEmpty()) {
                // Only the first submission is read, and that element may itself be null.
                val submission = submissions.first()
                val marksObtained = submission?.marks
                val totalMarks = homework.marks

                // Marks are shown only when both values exist; for example, 8 obtained of 10 gives
                // "Marks obtained: 8/10".
                itemView.findViewById<TextView>(R.id.tvMarks).visibility = if(marksObtained != null && totalMarks != null) View.VISIBLE else View.GONE
                itemView.findViewById<TextView>(R.id.tvMarks).text = "Marks obtained: ${marksObtained}/${totalMarks}"
            } else {
                // This has to be hidden explicitly, because a recycled row may still show marks
                // from an earlier entry.
                itemView.findViewById<TextView>(R.id.tvMarks).visibility = View.GONE
            }
        }
    }
}
