/*
 * Shows upcoming quizzes as RecyclerView rows, one per QuizDetails entry in the given list. Each
 * row holds the quiz name and course name, and a date range built from the quiz's schedule start
 * and end. Rows have no click handling.
 */
package com.talnenia.parentmodule.ui.quiz.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.talnenia.connect.utils.TimeUtility
import com.talnenia.parentmodule.R
import com.talnenia.parentmodule.model.quiz.RespFetchAllQuizzes
import kotlinx.android.synthetic.main.item_parent_upcoming_quiz.view.*

class ParentUpcomingQuizAdapter(
    private val list: List<RespFetchAllQuizzes.QuizData.QuizDetails>

): RecyclerView.Adapter<ParentUpcomingQuizAdapter.QuizVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizVH {
        val view=LayoutInflater.from(parent.context).inflate(R.layout.item_parent_upcoming_quiz,parent,false)
        return QuizVH(view)

    }

    override fun onBindViewHolder(holder: QuizVH, pos: Int) {
        holder.bindData(list[pos])
    }

    override fun getItemCount(): Int {
       return  list.size
    }

    inner class QuizVH(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bindData(quiz: RespFetchAllQuizzes.QuizData.QuizDetails){
            itemView.apply {
               // Joins name and course with a bullet; for example, "Algebra" and "Math" give
               // "Algebra • Math".
               tvQuizName.text="${quiz.quizName} \u2022 ${quiz.courseName}"
                // A null schedule start or end is passed to TimeUtility.getDate as an empty
                // string, not as null.
                tvQuizDate.text="${TimeUtility.getDate(quiz.scheduleStart?:"")} - ${TimeUtility.getDate(quiz.scheduleEnd?:"")}"
            }
        }

    }
}
