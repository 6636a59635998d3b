/*
 * Shows one row per chapter with its correct-over-answered count, an accuracy bar and a rounded
 * accuracy percentage, and reports row taps to the caller. The adapter inflates the row layout,
 * gives each holder the click callback, and on bind passes the chapter at that position to
 * bindData, which does all the arithmetic and formatting. The list is only read, never changed.
 */
package com.talnenia.connect.ui.parent.analysis.fullanalysis.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.talnenia.connect.data.model.analysis.EachChapter

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_chapter_analysis_recycler.view.*

class ChapterAnalysisAdapter(
    private val quesList: List<EachChapter>,
    private val onClick: (EachChapter) -> Unit
) :
    RecyclerView.Adapter<ChapterAnalysisAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            (LayoutInflater.from(parent.context).inflate(R.layout.item_chapter_analysis_recycler, parent, false))
        return ViewHolder(view, onClick)
    }

    override fun getItemCount(): Int {
        return quesList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(quesList[position])

    }


    class ViewHolder(override val containerView: View, private val onClick: (EachChapter) -> Unit) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {


        fun bindData(chapterAnalysis: EachChapter) {

            containerView.chapter_name.text = chapterAnalysis.id
            // The total counts only answered questions, so 3 correct and 1 incorrect shows "3/4".
            val totalQues = chapterAnalysis.correct + chapterAnalysis.inCorrect
            containerView.correctIncorrect.text = chapterAnalysis.correct.toString() + "/" + totalQues

            // With no answers the division would be 0/0, which gives NaN, so this branch writes
            // zero directly.
            if (totalQues > 0) {

                // Converting to Double first keeps fractions: 2 of 3 gives 66.666…, where integer
                // division would give 0.
                val accuraryData = chapterAnalysis.correct.fDiv(totalQues) * 100
                // toInt truncates, so 66.666… fills the bar to 66.
                containerView.accuracy_data.progress = accuraryData.toInt()

                // 75.0 is formatted as "75", parsed back to 75.0, and shown as "75.0%". 66.666… is
                // shown as "66.67%".
                containerView.valuePercentage.text = roundOffDecimal(accuraryData).toString() + "%"

            } else {
                containerView.accuracy_data.progress = 0
                containerView.valuePercentage.text = "0%"
            }

            // The listener is set again on every bind, so a recycled row reports the chapter it
            // now shows.
            containerView.setOnClickListener {
                onClick(chapterAnalysis)
            }
        }

        // Function to round off a double to 2 decimal places
        private fun roundOffDecimal(number: Double): Double? {
            // Fixed symbols so the formatted text can be parsed back regardless of device locale
            val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
            // CEILING rounds positive values up at the second decimal, so 33.331 becomes 33.34.
            df.roundingMode = RoundingMode.CEILING
            return df.format(number).toDouble()
        }

        private fun Int.fDiv(other: Int): Double {
            return (this.toDouble() / other)
        }


    }


}
