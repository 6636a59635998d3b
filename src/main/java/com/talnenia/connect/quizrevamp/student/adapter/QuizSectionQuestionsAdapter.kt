/*
 * Shows one section's questions as a grid of numbered tiles. Each tile maps to a global question
 * index: totalDisplayed, the number of questions in earlier sections, plus the adapter position. A
 * tile is colored either by its graded result or by the answer state in answeredQuestionsMap, and
 * a tap reports the global index to mListener. The tile count comes from the section's count in
 * sectionMap, so questionsList must hold at least totalDisplayed plus that count entries.
 */
package com.talnenia.connect.quizrevamp.student.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.quizrevamp.model.preview.QuestionData
import com.talnenia.connect.quizrevamp.model.preview.QuestionHolder
import com.talnenia.connect.quizrevamp.utils.QuizEventListener

class QuizSectionQuestionsAdapter(
    val context: Context,
    val questionsList: ArrayList<QuestionData>,
    val sectionMap: HashMap<Long, QuestionHolder>,
    val sectionId: Long,
    val totalDisplayed: Int,
    val answeredQuestionsMap: HashMap<Int, Int>?,
    val mListener: QuizEventListener
) : RecyclerView.Adapter<QuizSectionQuestionsAdapter.ViewHolder>(){


    /**
     * Captures the layout's own background and text colors when the holder is created, so a
     * recycled tile can be put back to its plain look before each bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvQueNo: TextView
        val defaultBackground: Drawable? = itemView.background
        val defaultTextColors: ColorStateList
        init {
            tvQueNo = itemView.findViewById(com.connect.talnenia.R.id.tvQueNo)
            defaultTextColors = tvQueNo.textColors
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizSectionQuestionsAdapter.ViewHolder {
        val layoutView = LayoutInflater.from(context)
            .inflate(R.layout.adapter__navigation_question, parent, false)
        return ViewHolder(layoutView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
   // The reset has to come first because recycled tiles keep the colors of the question they last
   // showed. Without it, an unattempted or unmapped tile would show another question's state.
   holder.itemView.background = holder.defaultBackground
   holder.tvQueNo.setTextColor(holder.defaultTextColors)

   // A null map colors tiles by graded result. Both "correct" and "partial" get the correct
   // background. An unattempted question shows the default background, and a null isAttempted throws.
   if(answeredQuestionsMap == null)
       {
           // The list is indexed globally. With totalDisplayed 10 and position 2, this reads
           // questionsList[12].
           if(questionsList[totalDisplayed+position].isAttempted!!){
               if (questionsList[totalDisplayed + position].result == "correct" || questionsList[totalDisplayed + position].result == "partial") {
                   holder.itemView.background = context.resources.getDrawable(R.drawable.correct_option_bg)
               } else {
                   holder.itemView.background = context.resources.getDrawable(R.drawable.incorrect_option_bg)
               }
           }
       }
        else {
          // Map values by global index: 1 selects answered_bg and 2 selects offline_asnwer_bg. Any
          // other value, or no entry, shows the default tile.
          if(answeredQuestionsMap.get(totalDisplayed + position) != null &&answeredQuestionsMap[totalDisplayed + position] != null){
           if(answeredQuestionsMap?.get(totalDisplayed+position) == 1 ){
               holder.itemView.background = context.resources.getDrawable(R.drawable.answered_bg)
               holder.tvQueNo.setTextColor(context.resources.getColor(R.color.answered_text_color))
           }
               else if (answeredQuestionsMap?.get(totalDisplayed + position)==2){
                   holder.itemView.background =
                       context.resources.getDrawable(R.drawable.offline_asnwer_bg)
                   holder.tvQueNo.setTextColor(context.resources.getColor(R.color.button_text_color))
               }
               }
        }
        // The label is the one-based global number: totalDisplayed 10 and position 2 show "13".
        holder.tvQueNo.text = (totalDisplayed + position + 1).toString()
        holder.itemView.setOnClickListener (View.OnClickListener{
           // The listener gets the zero-based global index, 12 in that example, not the position
           // within this section.
           mListener.click(totalDisplayed + position)
        })

    }

    override fun getItemCount(): Int {
        // Throws if sectionMap has no entry for sectionId or if that entry's count is null.
        return sectionMap.get(sectionId)!!.count!!
    }
}
