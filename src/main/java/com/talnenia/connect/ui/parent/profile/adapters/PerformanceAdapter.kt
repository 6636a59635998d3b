/*
 * Shows a list of Performance records in a RecyclerView, one row per record with the subject name,
 * a percentile caption and a progress bar. onCreateViewHolder inflates the row layout and passes
 * the click callback into each new holder. onBindViewHolder gives the record at that position to
 * bindData, which fills the views and attaches the click listener.
 */
package com.talnenia.connect.ui.parent.profile.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.data.model.user.Performance
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_performance.view.*

class PerformanceAdapter(private val repositories: List<Performance>, private val onClick :((Performance) -> Unit)) : RecyclerView.Adapter<PerformanceAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(repositories[position]  )
    }

    override fun getItemCount(): Int {
        return repositories.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_performance, parent, false), onClick)
    }

    class ViewHolder(override val containerView: View, private val onClick : ((Performance) -> Unit)) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindData(repository: Performance) {
            containerView.subjectName.text = repository.subject
            // The same percentile value drives both the caption and the bar, so a percentile of 85
            // shows "85 Percentile" and sets progress to 85.
            containerView.percentile_text.text = repository.percentile.toString() + " Percentile"
            containerView.subject_percentile_progress.progress = repository.percentile

            // The listener is replaced on every bind, so a recycled row reports the record it
            // currently shows, not an earlier one.
            containerView.setOnClickListener { onClick(repository) }
        }
    }
}
