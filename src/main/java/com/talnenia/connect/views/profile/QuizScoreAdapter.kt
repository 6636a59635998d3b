/*
 * Shows each quiz result as a name and a marks/total text, coloured by the percentage the marks
 * represent. The bands are above 80, above 50 up to 80, and 50 or below. The marks drop their
 * decimal part when every digit after the dot is zero.
 */
package com.talnenia.connect.views.profile

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.model.score.RespNewQuizScoreList

class QuizScoreAdapter(val context: Context, val list: List<RespNewQuizScoreList>) : RecyclerView.Adapter<QuizScoreAdapter.ViewHolder>() {
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val qName: TextView = itemView.findViewById(ViewIds.tvQName)
        val qScore: TextView = itemView.findViewById(ViewIds.tvQScore)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizScoreAdapter.ViewHolder
            = ViewHolder(LayoutInflater.from(context).inflate(R.layout.my_score_adapter, parent, false))

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: QuizScoreAdapter.ViewHolder, position: Int) {
        // marks is unwrapped with !!, so every row must carry a mark.
        val score = list[position].marks!!
        // Example: marks 8.5 with totalScores 10 gives 8.5/10*100 = 85.0, the top band; marks 7 of
        // 10 gives 70.0, the middle band.
        val percentage = (fDiv(score, list[position].totalScores) * 100)
        if (percentage > 80)
            holder.qScore.setTextColor(Color.parseColor("#44f0a0"))
        else if (percentage > 50 && percentage <= 80 )
            holder.qScore.setTextColor(Color.parseColor("#ffc848"))
        else
            holder.qScore.setTextColor(Color.parseColor("#ff7e62"))

        val str = list[position].marks.toString()
        // Keeps the digits after the first dot of the float's text, so "7.0" yields "0" and "7.5"
        // yields "5".
        var tempStr = str.substring(str.indexOf(".")).substring(1)
        val afterPoint = tempStr.toCharArray()
        // show the fractional part only when it has a non-zero digit
        var hasValue = false
        for (ch in afterPoint){
            if (ch != '0'){
                hasValue = true
                break
            }
        }

        // For 7.5 the text becomes "7.5/10". For 7.0 every fractional digit is zero, so only the
        // part before the dot is used and the text becomes "7/10".
        if (hasValue)
            holder.qScore.text = score.toString()+"/"+list[position].totalScores
        else
            holder.qScore.text = str.substring(0, str.indexOf("."))+"/"+list[position].totalScores

        holder.qName.text = list[position].name
    }

    private fun fDiv(numerator: Float, denominator:Int):Double{
        // Converting the numerator to Double before dividing keeps the quotient fractional even
        // though the denominator is an Int.
        return numerator.toDouble()/denominator
    }
}
