/*
 * Renders each quiz's name as a row. Tapping a row opens QuizAttemptActivity for that quiz and
 * hands over its id under the "quizid" key, which the activity reads in onCreate.
 */
package com.talnenia.connect.views.profile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.model.score.RespQuizList

class QuizListAdapter(val context: Context, val list: List<RespQuizList>) : RecyclerView.Adapter<QuizListAdapter.ViewHolder>() {
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val tvQuizName = itemView.findViewById<TextView>(ViewIds.tvQuizName)
        val rl_QuizList = itemView.findViewById<RelativeLayout>(ViewIds.rl_QuizList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizListAdapter.ViewHolder
            = ViewHolder(LayoutInflater.from(context).inflate(R.layout.quiz_list_adapter, parent, false))

    override fun getItemCount() = list.size

    /**
     * The click listener is set on every bind and reads list[position] with the position passed to
     * that bind, so a tap opens the quiz the row was bound to.
     */
    override fun onBindViewHolder(holder: QuizListAdapter.ViewHolder, position: Int) {
        holder.tvQuizName.text = list[position].name

        holder.rl_QuizList.setOnClickListener {
            val intent = Intent(context,QuizAttemptActivity::class.java)
            val bundle = Bundle()

            // The key must match the extra QuizAttemptActivity reads, and that activity unwraps it
            // with !!.
            bundle.putString("quizid", list[position].quizId)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
