/*
 * Supplies a RecyclerView with one row per Question, each inflated from the quiz report item
 * layout.
 */
package com.talnenia.connect.admin.views.quiz.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.talnenia.connect.data.model.quiz.Question

class QuizReportAdapter(
        val context: Context, val questionList:List<Question>
) : RecyclerView.Adapter<QuizReportAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates with the parent's context and attachToRoot false, because RecyclerView attaches
        // the row itself; passing the parent lets the row's layout params resolve.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_quiz_report_item,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return questionList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

    }

    class ViewHolder(view: View):RecyclerView.ViewHolder(view) {

    }
}
