/*
 * Shows questions whose answer text is visible only while that Question's isExpanded flag is set.
 * Tapping a row flips its flag and collapses every other question, so at most one answer is open
 * after any tap. The expanded state lives on the Question objects themselves and is read back each
 * time bind runs.
 */
package com.talnenia.connect.admin.views.support.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.talnenia.connect.admin.model.csm.Question

class SupportQuestionAdapter(private val list: List<Question>) :
    RecyclerView.Adapter<SupportQuestionAdapter.QuestionVH>() {

    inner class QuestionVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(question: Question, pos: Int) {
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvQuestion).text = question.question
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvAnswer).text = question.answer
            // GONE rather than INVISIBLE, so a collapsed row leaves no space for the answer.
            itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvAnswer).visibility =
                if (question.isExpanded) View.VISIBLE else View.GONE

            itemView.setOnClickListener {
                question.isExpanded = !question.isExpanded
                // pos is the index captured when this row was bound. The tapped row is redrawn
                // with its new flag.
                notifyItemChanged(pos)
                collapseOtherItems(pos)
            }
        }
    }

    private fun collapseOtherItems(pos: Int) {
        // Every other row is reset and notified, even rows already collapsed. For example, tapping
        // row 2 of 5 rebinds rows 0, 1, 3 and 4.
        list.forEachIndexed { index, question ->
            if (pos != index) {
                question.isExpanded = false
                notifyItemChanged(index)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionVH {
        return QuestionVH(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_support_question,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: QuestionVH, pos: Int) {
        holder.bind(list[pos], pos)
    }

    override fun getItemCount(): Int = list.size

}
