/*
 * Lists course batches as tappable cards and highlights every card whose name matches the
 * adapter's current batchName. onBindViewHolder picks one of the holder's two bind methods for
 * each row. Each bind method sets both the text and card colours and wires the row tap to the
 * onClick callback with that row's Batche. update stores a chosen batch's name and id in Prefs,
 * replaces batchName and redraws every row so the highlight moves.
 */
package com.talnenia.connect.ui.parent.quiz

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.user.Batche

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_batches.*

class QuizzesCourseAdapter(
    private val repositories: List<Batche>,
    private val context: Context,
    private var batchName: String,
    private val onClick: (Batche) -> Unit
) : RecyclerView.Adapter<QuizzesCourseAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_batches, parent, false),
            onClick
        )

    override fun getItemCount(): Int = repositories.size

    // Matching is by exact name only and the id is not compared, so if several batches share the
    // selected name, each of them is highlighted.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The currently selected course is drawn highlighted
        if (repositories[position].name.contentEquals(batchName)) {
            holder.bindDataWithColor(repositories[position], context)
        } else {
            holder.bindData(context, repositories[position])
        }
    }

    // batch_name and mainBackground are synthetic views looked up in containerView through
    // LayoutContainer.
    class ViewHolder(
        override val containerView: View,
        private val onClick: (Batche) -> Unit
    ) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        /**
         * Both bind paths set the colours explicitly, because a recycled holder would otherwise
         * keep the colours of the row it last showed.
         */
        fun bindDataWithColor(repository: Batche, context: Context) {
            // An empty name is displayed as the label Batch 1, but the selection check in
            // onBindViewHolder still compares the empty name itself.
            if (repository.name.isNotEmpty()) {
                batch_name.text = repository.name
            } else {
                batch_name.text = "Batch 1"
            }
            val batchName = batch_name
            val cardView = mainBackground
            changeLayout(context, batchName, cardView)
            containerView.setOnClickListener {
                onClick(repository)
            }
        }

        fun bindData(context: Context, repository: Batche) {
            if (repository.name.isNotEmpty()) {
                batch_name.text = repository.name
            } else {
                batch_name.text = "Batch 1"
            }
            val batchName = batch_name
            val cardView = mainBackground
            changeLayoutWhite(context, batchName, cardView)
            containerView.setOnClickListener {
                onClick(repository)
            }
        }

        private fun changeLayout(context: Context, batchName: TextView, cardView: CardView) {
            // -1 is the packed ARGB int for opaque white.
            batchName.setTextColor(-1)
            cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorAccentDarkThem))
        }

        private fun changeLayoutWhite(context: Context, batchName: TextView, cardView: CardView) {
            batchName.setTextColor(ContextCompat.getColor(context, R.color.textColor))
            cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }

    }

    // batchName must change before notifyDataSetChanged so that the rebind compares rows against
    // the new selection; the two Prefs keys keep the choice beyond this adapter.
    fun update(batch: Batche) {
        Prefs.putString("quiz_course_name", batch.name)
        Prefs.putString("quiz_course_id", batch.id)
        this.batchName = batch.name
        this.notifyDataSetChanged()
    }
}
