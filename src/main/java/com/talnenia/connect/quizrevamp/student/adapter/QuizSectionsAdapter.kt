/*
 * Lists quiz sections, each row holding a five-column grid of that section's questions drawn by a
 * nested QuizSectionQuestionsAdapter. For each row it adds up the counts of the sections before it
 * in sectionsList. This offset lets the nested adapter number and index questions across the whole
 * quiz. A tap on any nested tile is passed straight on to mListener, so the order of sectionsList
 * has to follow the order of questions in questionsList.
 */
package com.talnenia.connect.quizrevamp.student.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.quizrevamp.model.preview.QuestionData
import com.talnenia.connect.quizrevamp.model.preview.QuestionHolder
import com.talnenia.connect.quizrevamp.utils.QuizEventListener

class QuizSectionsAdapter(
    val context: Context,
    val questionsList: ArrayList<QuestionData>,
    val sectionsList: ArrayList<Long>,
    val sectionMap: HashMap<Long, QuestionHolder>,
    val answeredQuestionsMap: HashMap<Int, Int>?,
    val mListener: QuizEventListener
) : RecyclerView.Adapter<QuizSectionsAdapter.ViewHolder>(){


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rvSectionQuestions: RecyclerView
        var tvSectionName: TextView
        var llSection:LinearLayout
        init {
            rvSectionQuestions=itemView.findViewById(com.connect.talnenia.R.id.rvSectionQuestions)
            tvSectionName= itemView.findViewById(com.connect.talnenia.R.id.tvSectionName)
            llSection = itemView.findViewById(com.connect.talnenia.R.id.llSection)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizSectionsAdapter.ViewHolder {
        val layoutView = LayoutInflater.from(context)
            .inflate(R.layout.section_question_adapter, parent, false)
        return ViewHolder(layoutView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // number of questions shown by the sections before this one
        var totalDisplayed = 0
        // The sum is recomputed over every earlier section on each bind. Section counts 4, 6 and 5
        // give offsets 0, 4 and 10 for positions 0, 1 and 2. A missing section entry or a null
        // count throws.
        for (i in 0 until position)
            totalDisplayed += sectionMap.get(sectionsList[i])!!.count!!

        // A fresh layout manager and nested adapter are set on every bind, because a recycled row
        // may have shown a different section.
        holder.rvSectionQuestions.layoutManager = GridLayoutManager(context, 5)
        val sectionId = sectionsList[position]

        holder.rvSectionQuestions.adapter =
            QuizSectionQuestionsAdapter(context, questionsList,sectionMap, sectionId,
                totalDisplayed,answeredQuestionsMap,object :QuizEventListener{
                 // The position here is already the global index from the nested adapter, so it is
                 // forwarded unchanged.
                 override fun click(position: Int) {
                     mListener.click(position)
            }

        } )

        val section = sectionMap.get(sectionsList[position])
        // Throws if the section is missing or its name is null. An empty or whitespace-only name
        // takes the else branch and hides the header.
        val sectionName = section?.sectionName!!
        if (!sectionName.isBlank()) {
            holder.tvSectionName.text = sectionName
            holder.tvSectionName.visibility = View.VISIBLE
            holder.llSection.background = context.resources.getDrawable(R.drawable.nav_section_bg)
        } else {
            holder.tvSectionName.visibility = View.GONE
        }
    }



    override fun getItemCount(): Int {
        return sectionsList.size
    }
}
