/*
 * Shows one row per subject with its correct, incorrect and unattempted counts, both as text
 * labels and as slices of a pie chart, and reports row taps to the caller. The adapter inflates
 * the row layout, gives each holder the click callback, and on bind passes the subject at that
 * position to bindData, which fills in every view.
 */
package com.talnenia.connect.ui.parent.analysis.fullanalysis.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.talnenia.connect.data.model.analysis.SubjectAnalysis

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_subject_recycler.view.*

class SubjectAnalysisAdapter(
    private val quesList: List<SubjectAnalysis>,
    private val onClick: (SubjectAnalysis) -> Unit
) :
    RecyclerView.Adapter<SubjectAnalysisAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            (LayoutInflater.from(parent.context).inflate(R.layout.item_subject_recycler, parent, false))
        return ViewHolder(view, onClick)
    }

    override fun getItemCount(): Int {
        return quesList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(quesList[position])
    }


    class ViewHolder(override val containerView: View, private val onClick: (SubjectAnalysis) -> Unit) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {


        fun bindData(repository: SubjectAnalysis) {
            // Each label joins a fixed word to the raw count, so 6 correct shows "Correct 6".
            containerView.correct_answers.text = "Correct " + repository.correct
            containerView.in_correct_answers.text = "Incorrect " + repository.incorrect
            containerView.unAttempted_que.text = "Unattempted " + repository.unattempted

            containerView.subject_name.text = repository.subject

            // The data points are ordered correct, incorrect, unattempted. With 6, 3 and 1, the
            // three values go to the chart in that order.
            containerView.pieChart.setDataPoints(
                floatArrayOf(
                    repository.correct.toFloat(),
                    repository.incorrect.toFloat(),
                    repository.unattempted.toFloat()
                )
            )
            containerView.pieChart.setCenterColor(R.color.white)

            // Colors are matched to the data points by position, so reordering either array means
            // reordering the other, or the slices will get the wrong colors.
            containerView.pieChart.setSliceColor(
                intArrayOf(
                    R.color.correct_color,
                    R.color.incorrect_color,
                    R.color.unattempted_color
                )
            )

            // The listener is set again on every bind, so a recycled row reports the subject it
            // now shows.
            containerView.setOnClickListener {
                onClick(repository)
            }
        }


    }


}
