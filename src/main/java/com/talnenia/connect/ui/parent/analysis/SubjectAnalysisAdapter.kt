/*
 * Binds a list of per-subject results to RecyclerView rows. Each row shows the correct, incorrect
 * and unattempted counts and the subject name, and sets a ring progress view to the percentage of
 * correct answers. `cal` works out that percentage by dividing with `fDiv` and then rounding with
 * `roundOffDecimal`.
 */
package com.talnenia.connect.ui.parent.analysis

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.timqi.sectorprogressview.ColorfulRingProgressView
import com.talnenia.connect.model.analysis.RespSubjectAnalysis

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class SubjectAnalysisAdapter(
    val context: Context,
    var resplist: List<RespSubjectAnalysis>
) : RecyclerView.Adapter<SubjectAnalysisAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectAnalysisAdapter.ViewHolder {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.adapter_subject_analysis, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return resplist.size
    }

    override fun onBindViewHolder(holder: SubjectAnalysisAdapter.ViewHolder, position: Int) {
        holder.correctQuestions.text = resplist[position].correct.toString()
        holder.incorrectQuestions.text = resplist[position].incorrect.toString()
        holder.subjectName.text = resplist[position].subject
        // `correct` and `incorrect` must be non-null for every row, because `!!` throws a
        // NullPointerException otherwise. The text fields above only call `toString()`, so they
        // show "null" instead of throwing.
        holder.percentageChart.setPercent(
            cal(
                resplist[position].correct!!,
                resplist[position].incorrect!!
            )
        )
        holder.unattended.text = resplist[position].unattempted.toString()
    }

    // Percentage of correct answers among the attempted ones, 0 when nothing was attempted
    fun cal(correctCount: Int, incorrectCount: Int): Int {
        val attempted = incorrectCount + correctCount
        return if (attempted > 0) {
            // Example: 2 correct and 1 incorrect gives attempted 3, and 2/3 × 100 is about 66.667,
            // which `roundOffDecimal` turns into 66.
            val x = fDiv(correctCount, attempted) * 100
            roundOffDecimal(x).toString()
            roundOffDecimal(x)
        }
        else
            0
    }

    private fun roundOffDecimal(number: Double): Int {
        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.ROOT))
        df.roundingMode = RoundingMode.CEILING
        return df.format(number).toDouble().toInt()
    }

    private fun fDiv(correct: Int, sum: Int): Double {
        return correct.toDouble() / sum
    }


    /**
     * Looks up the row's views once per holder, so `onBindViewHolder` only sets their values.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val percentageChart = itemView.findViewById<ColorfulRingProgressView>(com.connect.talnenia.R.id.percentChart)
        val subjectName = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvSubjectName)
        val correctQuestions = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvCorrectQuestions)
        val incorrectQuestions = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvIncorrectQuestions)
        val unattended = itemView.findViewById<TextView>(com.connect.talnenia.R.id.tvUnattended)
    }
}
