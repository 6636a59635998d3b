/*
 * Builds the quiz drawer as a list of subject rows, each holding a five-column grid served by the
 * inner NumberAdapter. For each row, the outer adapter works out where that subject's questions
 * begin in the overall numbering and passes this offset to the grid. Each cell shows offset plus
 * position plus one and reports offset plus position to mListner. This matches respData only when
 * respData lists questions subject by subject in subjectIdList order. Answered state is read from
 * answerMap by question id.
 */
package com.talnenia.connect.views.quiz

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.model.quiz.AnswersType
import com.talnenia.connect.model.quiz.DataItem
import com.talnenia.connect.utils.ChapterSelectListner

/**
 * The quiz drawer: one row per subject (in subjectIdList order) with a grid of its question
 * numbers, answered ones marked. A tapped number is reported as the question's index in respData.
 */
class QuizDrawerAdapter(
    val context: Context,
    val respData: List<DataItem>,
    val subjectIdList: List<String>,
    val subjectNameMap: Map<String, String>,
    val subMap: Map<String, List<DataItem>>,
    val answerMap: Map<String, AnswersType>,
    val mListner: ChapterSelectListner
) : RecyclerView.Adapter<QuizDrawerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.quiz_drawer_adapter, parent, false))

    override fun getItemCount(): Int = subjectIdList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val subjectId = subjectIdList[position]
        // A subject missing from subMap gets an empty grid and adds zero to the offsets of the
        // subjects after it.
        val questions = subMap[subjectId] ?: emptyList()
        // Index in respData of the first question of this subject: the sizes of the earlier ones.
        val offset = subjectIdList.take(position).sumOf { subMap[it]?.size ?: 0 }
        holder.tvName.text = subjectNameMap[subjectId] ?: subjectId
        // A fresh layout manager and adapter are set on every bind, so a recycled row never keeps
        // the previous subject's grid.
        holder.rvPositions.layoutManager = GridLayoutManager(context, 5)
        holder.rvPositions.adapter = NumberAdapter(questions, offset)
    }

    inner class NumberAdapter(val questions: List<DataItem>, val offset: Int) : RecyclerView.Adapter<NumberAdapter.NumberHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NumberHolder =
            NumberHolder(LayoutInflater.from(context).inflate(R.layout.item_number, parent, false))

        override fun getItemCount(): Int = questions.size

        override fun onBindViewHolder(holder: NumberHolder, position: Int) {
            // Example: with subjects of 4 and 6 questions, the second row's first cell shows 5 and
            // reports index 4.
            holder.tvPosition.text = "${offset + position + 1}"
            // A question counts as answered only when its entry holds a non-empty answer list; a
            // missing entry or a null answer shows grey.
            val answered = answerMap[questions[position].id]?.answer?.isNotEmpty() == true
            holder.tvPosition.setBackgroundColor(if (answered) Color.parseColor("#4CAF50") else Color.LTGRAY)
            holder.itemView.setOnClickListener { mListner.click(offset + position) }
        }

        inner class NumberHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvPosition: TextView = view.findViewById(R.id.tvPosition)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvName: TextView = view.findViewById(R.id.tvName)
        val rvPositions: RecyclerView = view.findViewById(R.id.rvPositions)
    }
}
