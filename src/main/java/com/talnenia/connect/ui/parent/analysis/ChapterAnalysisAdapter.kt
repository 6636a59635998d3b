/*
 * Renders one row per chapter showing correct and incorrect counts, total marks, response time, a
 * correct-answer percentage and a matching progress bar. Each row's analysis button sends its
 * position to a ChapterSelectListner. Marks drop their decimals when every fractional digit is
 * zero. The percentage text is rounded up by roundOffDecimal, while the bar takes the unrounded
 * value truncated to an Int.
 */
package com.talnenia.connect.ui.parent.analysis

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar
import com.talnenia.connect.model.chapteranalysismodel.ChaptersItem
import com.talnenia.connect.utils.ChapterSelectListner

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class ChapterAnalysisAdapter(val context: Context,val chapters:List<ChaptersItem?>,private val mListner :ChapterSelectListner):RecyclerView.Adapter<ChapterAnalysisAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ChapterAnalysisAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_chapter_analysis,parent,false))
    }

    override fun getItemCount(): Int {
        return chapters.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.tvCorrect.text="${ chapters.get(position)!!.correct } Questions correct"
        holder.tvIncorrect.text="${ chapters.get(position)!!.inCorrect } Questions incorrect"
        // The marks text is split at its first dot. For "12.0", point is 2, wholePart is "12" and
        // decimals is "0", so the row shows "12 Total Score". For "12.50", decimals is "50" and
        // the full text is kept.
        val mark = chapters.get(position)!!.marks.toString()
        var isWhole = true
        val point: Int = mark.indexOf(".")
        val afterD = mark.substring(point)
        val decimals = afterD.substring(1)
        val wholePart = mark.substring(0,point)

        // Show the whole number only when every decimal digit is zero
        for (i in decimals.indices) {
            if (decimals[i] != '0') {
                isWhole = false
                break
            }
        }
        if (isWhole)
            holder.tvTotal.text="$wholePart"+" Total Score"
        else
            holder.tvTotal.text="$mark"+" Total Score"
        holder.tvResponse.text="${chapters.get(position)!!.responseTime} sec response time"
        holder.tvChapName.text=chapters.get(position)!!._id!!.name
        // tc is the number of answered questions. When it is zero, no division happens and the row
        // shows 0% with an empty bar.
        val tc= chapters.get(position)!!.correct!!+ chapters.get(position)!!.inCorrect!!
        if (tc>0) run {
            // Example: 2 correct and 1 incorrect gives tc 3, fDiv 0.6666… and percent 66.666…. The
            // text then shows 66.67% after rounding up, and the bar is set to 66.
            val percent = fDiv(chapters.get(position)!!.correct!!,tc)*100

            holder.tvPercent.text="${roundOffDecimal(percent)}%"
            holder.progressbar.progress=percent.toInt()
        } else {
            holder.tvPercent.text="0%"
            holder.progressbar.progress=0
        }

        holder.btAnalysis.setOnClickListener {
            // The listener receives the adapter position captured when this row was bound.
            mListner.click(position)
        }
    }

    private fun roundOffDecimal(number: Double): Double? {
        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        df.roundingMode = RoundingMode.CEILING
        return df.format(number).toDouble()
    }

    /**
     * Both ints are converted to Double before dividing, so 2 and 3 give 0.666… instead of integer
     * division's 0.
     */
    private fun fDiv(a: Int,b:Int): Double {
        val occurrences: Double = a.toDouble()
        val t = b.toDouble()
        return occurrences/t
    }


    /**
     * Each child view is looked up once, when the holder is created, and reused on every later
     * bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        val btAnalysis = itemView.findViewById<TextView>(com.connect.talnenia.R.id.btAnalysis)
        val tvCorrect = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvCorrect)
        val tvIncorrect = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvIncorrect)
        val tvTotal = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvTotal)
        val tvResponse = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvResponse)
        val tvPercent = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvPercentage)
        val  tvChapName = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvChapName)
        val progressbar=itemView.findViewById<RoundedHorizontalProgressBar>(com.connect.talnenia.R.id.progress_bar_1)


    }

}
