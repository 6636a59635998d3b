/*
 * Shows a row of question-number labels and highlights the one whose index equals selectedNumber.
 * Tapping a label stores its position, reports it through QuestionNumberListener and rebinds every
 * row so that only the new label is highlighted. setSelection moves the highlight from outside
 * without calling the listener.
 */
package com.talnenia.connect.views.quiz.quizpreview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds

class QuizMapAdapter(
    val context: Context, val quizNumberList: List<String>, val listener: QuestionNumberListener
) : RecyclerView.Adapter<QuizMapAdapter.ViewHolder>() {

    /**
     * -1 means no label is highlighted, because no adapter position is ever -1.
     */
    private var selectedNumber = -1
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_quiz_map, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Both branches set the background and the text color, so a recycled holder never keeps
        // the highlight from an earlier row.
        if (selectedNumber == position && selectedNumber != -1) {
            holder.tvNumber.background = ContextCompat.getDrawable(context, R.drawable.mainblue_circular_bg)
            holder.tvNumber.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            holder.tvNumber.background = ContextCompat.getDrawable(context, R.drawable.circle_bg_outline)
            holder.tvNumber.setTextColor(ContextCompat.getColor(context, R.color.admin_toolbar_text_color))
        }
        holder.tvNumber.text = quizNumberList[position]
        // A tap records this row, passes its index to the listener and rebinds all rows to clear
        // the old highlight; tapping the third label passes 2.
        holder.tvNumber.setOnClickListener {
            selectedNumber = position
            listener.onQuestionNumberSelected(position)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return quizNumberList.size
    }

    /**
     * Changes the highlight without notifying the listener; passing -1 clears it.
     */
    fun setSelection(number: Int) {
        selectedNumber = number
        notifyDataSetChanged()
    }


    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvNumber = view.findViewById<TextView>(ViewIds.tvNumber)

    }

    interface QuestionNumberListener {
        fun onQuestionNumberSelected(number: Int)
    }


}
