/*
 * Shows a quiz's attempts as rows, each numbered from 1 with its date. Each row also has an
 * analysis icon and a row-level click callback. The adapter binds list entries by position. Each
 * holder opens the analysis screen from its icon and reports a tap on the rest of the row to the
 * caller's callback.
 */
package com.talnenia.connect.ui.parent.archive

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.archive.ArchiveAttempt
import com.talnenia.connect.ui.parent.analysis.QuizAnalysisActivity
import com.talnenia.connect.utils.Utils

import kotlinx.android.extensions.LayoutContainer

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class ArchiveAttemptAdapter(
    private val repositories: List<ArchiveAttempt>,
    private val context: Context,
    private val onClick: (ArchiveAttempt) -> Unit
) : RecyclerView.Adapter<ArchiveAttemptAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(repositories[position], context)
    }


    override fun getItemCount(): Int {
        return repositories.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_archive_attempt, parent, false)
        // Each holder receives the row callback once, at creation. bindData attaches it to
        // whichever attempt is bound, so a recycled holder reports its current item.
        return ViewHolder(view, onClick)
    }

    class ViewHolder(override val containerView: View, private val onClick: (ArchiveAttempt) -> Unit) :
        RecyclerView.ViewHolder(containerView), LayoutContainer, KoinComponent {
        /**
         * Resolved lazily from Koin on the first icon tap, not when the holder is created.
         */
        private val utils: Utils by inject()
        fun bindData(repository: ArchiveAttempt, context: Context) {

            // The icon's own listener consumes the tap, so it opens analysis without also firing
            // the row callback. The Prefs write runs before the launch so the new screen finds
            // this attempt.
            containerView.findViewById<ImageView>(com.connect.talnenia.R.id.showAnalysis).setOnClickListener {
                // The analysis screens read the attempt from Prefs "attempt_id".
                Prefs.putString("attempt_id", repository._id)
                utils.startNewActivity(context, null, QuizAnalysisActivity::class.java)
            }
            // Numbering is 1-based from the holder's position: the first row shows "1" and the
            // fifth shows "5".
            containerView.findViewById<RegularTextView>(com.connect.talnenia.R.id.attempted_count).text = (adapterPosition + 1).toString()
            // First 10 characters of the timestamp hold the date
            containerView.findViewById<RegularTextView>(com.connect.talnenia.R.id.date_of_attempt).text =
                repository.createdAt.substring(0, 10)

            containerView.setOnClickListener { onClick(repository) }
        }
    }
}
