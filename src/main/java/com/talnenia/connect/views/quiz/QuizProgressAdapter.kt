/*
 * Renders one subject's questions as a grid of numbered cells and colours each answered cell by
 * its result. Each cell shows the overall question number. For subjects after the first, that
 * number adds the sizes of every earlier subject, looked up in subMap through the names in
 * subjectIdList before mainPos. Answers come from answerMap, keyed by each item's id. A tap hands
 * mListner the position inside this subject's list, and each ViewHolder keeps the cell's starting
 * background and text colours so every bind can restore them before applying a status colour.
 */
package com.talnenia.connect.views.quiz

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.customviews.CircularTextView
import com.talnenia.connect.model.quiz.AnswersType
import com.talnenia.connect.model.quiz.DataItem
import com.talnenia.connect.utils.ChapterSelectListner

class QuizProgressAdapter (val context: Context, val list: List<DataItem>, val subjectIdList: List<String>, val subMap: HashMap<String, List<DataItem>>, val mainPos: Int, val answerMap: HashMap<String, AnswersType?>, val mListner: ChapterSelectListner) : RecyclerView.Adapter<QuizProgressAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_number, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // For the first subject the number is just the one-based position, so position 0 shows 1.
        if (mainPos == 0) {
            holder.number.text = (position + 1).toString()
        } else {
            var cnt = 0

            // Question numbers continue from the items of all earlier subjects
            for (i in 0..<mainPos) {
                subMap[subjectIdList[i]]!!.size.also { cnt += it }
            }

            // Example: earlier subjects of 10 and 8 items with mainPos 2 give cnt 18, so position
            // 0 shows 19. Every name before mainPos must be a key in subMap, or the !! throws.
            holder.number.text = (cnt + 1 + position).toString()
        }

        // Recycled holders may still carry a status colour from an earlier item, so the defaults
        // are restored first; newDrawable builds a separate drawable from the saved constant
        // state.
        holder.number.background = holder.defaultBackground?.newDrawable(context.resources)
        holder.number.setTextColor(holder.defaultTextColors)

        if (answerMap != null && answerMap[list[position].id] != null) {
            Log.i("init1", position.toString())
            // An entry whose answer is empty keeps the default look.
            if (answerMap[list[position].id]!!.answer!!.isNotEmpty()) {
                Log.i("init2", position.toString())
                // Status 1 and 2 mark correct and incorrect. Any other value than 0, 1 or 2 leaves
                // the cell uncoloured.
                when (answerMap[list[position].id]!!.status) {
                    0 -> {
                        holder.number.setBackgroundColor(ContextCompat.getColor(context,R.color.shimmer_background_color))
                        holder.number.setTextColor(context.resources.getColor(R.color.white))

                    }

                    1 -> {
                        holder.number.setBackgroundColor(ContextCompat.getColor(context,R.color.correct_color))
                        holder.number.setTextColor(context.resources.getColor(R.color.white))

                    }

                    2 -> {
                        holder.number.setBackgroundColor(ContextCompat.getColor(context,R.color.incorrect_color))
                        holder.number.setTextColor(context.resources.getColor(R.color.white))

                    }
                }
            }
        }

        holder.number.setOnClickListener {
            mListner.click(position)
        }
    }

    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        val number: CircularTextView = itemView.findViewById(ViewIds.numberView)
        /**
         * Captured right after inflation, before any bind has changed the cell, so it holds the
         * layout's own background.
         */
        val defaultBackground: Drawable.ConstantState? = number.background?.constantState
        val defaultTextColors: ColorStateList = number.textColors
    }
}
