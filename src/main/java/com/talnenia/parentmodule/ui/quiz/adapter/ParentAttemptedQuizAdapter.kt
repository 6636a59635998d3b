/*
 * Shows a student's attempted quizzes as RecyclerView rows, one per QuizData entry in the given
 * list. Each row holds the quiz name, course name and a marks line. Tapping the row's
 * view-analysis text passes that row's position to the shared EventListeners, so the caller can
 * find the quiz in its own list.
 */
package com.talnenia.parentmodule.ui.quiz.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.talnenia.connect.admin.model.parent.RespFetchStudentAttemptedQuizzes
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.parentmodule.R
import kotlinx.android.synthetic.main.item_parent_attempted_quiz.view.*

class ParentAttemptedQuizAdapter(
    private val list: List<RespFetchStudentAttemptedQuizzes.QuizData>, private val eventListeners: EventListeners
): RecyclerView.Adapter<ParentAttemptedQuizAdapter.QuizVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizVH {
        // Inflated with attachToRoot false because the RecyclerView adds the row view itself.
        val view=LayoutInflater.from(parent.context).inflate(R.layout.item_parent_attempted_quiz,parent,false)
        return QuizVH(view)

    }

    override fun onBindViewHolder(holder: QuizVH, pos: Int) {
        // The position is passed along so the click handler can report which row was tapped.
        holder.bindData(list[pos],pos)
    }

    override fun getItemCount(): Int {
       return  list.size
    }

    inner class QuizVH(itemView: View): RecyclerView.ViewHolder(itemView) {
        fun bindData(quiz: RespFetchStudentAttemptedQuizzes.QuizData,pos: Int){
            itemView.apply {
                tvQuizName.text=quiz.quizName
                tvCourseName.text=quiz.courseName
                // Shows marks as "scored/total"; for example, 7 and 10 give "7/10".
                tvMarks.text="${quiz.studentTotalMarks}/${quiz.quizTotalMarks}"
                tvViewAnalysis.setOnClickListener {
                    // Reports the position from the last bind, so it stays correct only while the
                    // list keeps that order.
                    eventListeners.click(pos)

                }

            }
        }

    }
}
