/*
 * Fills one subject's grid, inside a row of QuizSecondaryAdapter, with numbered cells coloured by
 * the result of each answered question. Numbers continue across subjects by adding the sizes of
 * all subjects before mainPos, found in subMap by name. Answer data is read at bind time from the
 * shared MainQuizActivity.answerMap, keyed by item id, rather than passed in. Taps report the
 * position inside this subject, which the parent's listener turns into an overall position.
 */
package com.talnenia.connect.views.quiz

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.customviews.CircularTextView
import com.talnenia.connect.model.quiz.DataItem
import com.talnenia.connect.utils.ChapterSelectListner

class QuizSecondaryProgressAdapter (val context: Context, val list: List<DataItem>, val subNameList: List<String>, val subMap: HashMap<String, out List<DataItem>>, val mainPos: Int, val mListner: ChapterSelectListner) :
    RecyclerView.Adapter<QuizSecondaryProgressAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_number, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        if (mainPos == 0) {
            holder.number.text = (position + 1).toString()
        } else {
            var cnt = 0

            // Question numbers continue from the items of all earlier subjects
            for (i in 0..<mainPos) {
                subMap[subNameList[i]]!!.size.also { cnt += it }
            }

            // Example: earlier subjects of 10 and 8 items with mainPos 2 give cnt 18, so position
            // 4 shows 23.
            holder.number.text = (cnt + 1 + position).toString()
        }

        // Because the map is read on each bind, an answer recorded there shows up once the adapter
        // rebinds that item.
        if (MainQuizActivity.answerMap!=null) {
            if (MainQuizActivity.answerMap!![list[position].id] != null) {
                Log.i("init1", position.toString())
                // The answer is asserted non-null; an empty one leaves the cell uncoloured.
                if (MainQuizActivity.answerMap!![list[position].id]!!.answer!!.isNotEmpty()) {
                    Log.i("init2", position.toString())
                    // Status 0, 1 and 2 use the shimmer, correct and incorrect colours with white
                    // text; any other value changes nothing.
                    when (MainQuizActivity.answerMap!![list[position].id]!!.status) {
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
        }



        holder.number.setOnClickListener {
            mListner.click(position)
        }
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val number: CircularTextView = itemView.findViewById(ViewIds.numberView)
    }
}
