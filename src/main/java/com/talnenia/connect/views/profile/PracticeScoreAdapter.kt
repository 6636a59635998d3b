/*
 * Binds a list of practice score entries to rows showing a chapter name and a percentage.
 * RecyclerView calls getItemCount for the size, onCreateViewHolder to inflate my_score_adapter
 * rows, and onBindViewHolder to fill a row for each position. The list is held as passed in.
 */
package com.talnenia.connect.views.profile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.model.practice.RespPrcaticeScore
import kotlinx.android.synthetic.main.my_score_adapter.view.*

class PracticeScoreAdapter(val context: Context, val list: List<RespPrcaticeScore>) : RecyclerView.Adapter<PracticeScoreAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PracticeScoreAdapter.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself, while the parent
        // still supplies layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.my_score_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: PracticeScoreAdapter.ViewHolder, position: Int) {
        holder.qName.text = list[position].chapter

        // Cuts the printed value to five characters without rounding. For example, 66.66667
        // becomes "66.66 %", while 100.0 is short enough to go through unchanged as "100.0 %".
        if (list[position].percent.toString().length > 5){
            holder.qScore.text = list[position].percent.toString()
                    .take(5)+ " %"
        } else{
            holder.qScore.text = """${list[position].percent} %"""
        }

    }

    private fun fDiv(numerator: Int, denominator: Int): Double {
        return numerator.toDouble() / denominator
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The views are looked up once per holder, so rebinding does not search the row again.
         */
        val qName = itemView.tvQName
        val qScore = itemView.tvQScore

    }
}
