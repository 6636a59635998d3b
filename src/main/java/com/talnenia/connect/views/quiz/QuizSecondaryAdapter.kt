/*
 * Lists one row per subject name, each holding a nested five-column grid of that subject's
 * questions built by QuizSecondaryProgressAdapter. The row passes its own position as mainPos so
 * the nested grid's numbers continue across subjects. Taps in a nested grid arrive as a position
 * within that subject. The wrapping listener turns that into an overall zero-based position and
 * forwards it to mListner.
 */
package com.talnenia.connect.views.quiz

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.model.quiz.DataItem
import com.talnenia.connect.utils.ChapterSelectListner

class QuizSecondaryAdapter (val context: Context, val list: List<DataItem>, val subNameList : List<String>, val subMap: HashMap<String, out List<DataItem>>, val mListner: ChapterSelectListner) : RecyclerView.Adapter<QuizSecondaryAdapter.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.quiz_drawer_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return subNameList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvName.text = subNameList[position]
        // A new layout manager and adapter are set on every bind, so a recycled row fully takes on
        // its new subject.
        holder.rvPositions.layoutManager = GridLayoutManager(context, 5)
        // Maps the position inside this subject to the overall question position
        val listner =  object : ChapterSelectListner{
            override fun click(pos: Int) {
                // Example: with earlier subjects of 10 and 8 items, a tap at pos 3 in the third
                // row (position 2) gives 18 + 3 = 21.
                var crtPos: Int = 0
                if (position != 0) {
                    var cnt = 0
                    
                    for (i in 0..<position) {
                        subMap[subNameList[i]]!!.size.also { cnt += it }
                    }
                    crtPos = cnt + pos
                } else {
                    crtPos = pos
                }
                mListner.click(crtPos)
            }
        }
        // Each name in subNameList must be a key in subMap, or the !! throws.
        holder.rvPositions.adapter = QuizSecondaryProgressAdapter(context, subMap[subNameList[position]]!!, subNameList, subMap, position, listner)
    }

    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
        val tvName : TextView = itemView.findViewById(ViewIds.tvName)
        val rvPositions : RecyclerView = itemView.findViewById(ViewIds.rvPositions)
    }
}
