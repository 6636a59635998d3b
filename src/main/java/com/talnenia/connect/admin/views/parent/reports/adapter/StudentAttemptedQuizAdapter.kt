/*
 * Lists quizzes a student has attempted, showing quiz and course names, and reports a tap on a
 * row's tvView to a listener. The adapter only reads its list. onBindViewHolder passes the item
 * and its index to QuizVH.bindData, which sets both texts and the click handler.
 */
package com.talnenia.connect.admin.views.parent.reports.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.parent.RespFetchStudentAttemptedQuizzes
import com.talnenia.connect.admin.utility.EventListeners

class StudentAttemptedQuizAdapter(
    private val list: List<RespFetchStudentAttemptedQuizzes.QuizData>,
    private val eventListeners: EventListeners
) : RecyclerView.Adapter<StudentAttemptedQuizAdapter.QuizVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_student_attempted_quiz, parent, false)
        return QuizVH(view)
    }

    override fun onBindViewHolder(holder: QuizVH, pos: Int) {
        holder.bindData(list[pos], pos)
    }

    override fun getItemCount(): Int = list.size

    inner class QuizVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(quiz: RespFetchStudentAttemptedQuizzes.QuizData, pos: Int) {
            itemView.findViewById<TextView>(ViewIds.tvQuizName).text = quiz.quizName
            itemView.findViewById<TextView>(ViewIds.tvCourseName).text = quiz.courseName

            // The position is captured when the row is bound. The listener receives only that
            // index, not the quiz, so it has to look the quiz up in the list it gave the adapter.
            itemView.findViewById<TextView>(ViewIds.tvView).setOnClickListener {
                eventListeners.click(pos)
            }
        }
    }
}
