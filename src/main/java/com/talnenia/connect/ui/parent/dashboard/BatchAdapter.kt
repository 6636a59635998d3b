/*
 * Shows a list of selectable batch or filter items and highlights the one whose name is currently
 * chosen. onBindViewHolder compares each item's name with batchName to choose the highlighted or
 * plain binding. The update methods save a selection to one pair of Prefs keys, store its name as
 * batchName and redraw every row, which moves the highlight. They differ only in the keys they
 * write, so the calling screen decides which saved selection changes.
 */
package com.talnenia.connect.ui.parent.dashboard

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.user.Batche

import kotlinx.android.extensions.LayoutContainer

/**
 * batchName is mutable because the update methods replace it. It starts as whatever the caller
 * passes, and if it matches no item, no row is highlighted.
 */
class BatchAdapter(
    private val repositories: List<Batche>,
    private val context: Context,
    private var batchName: String,
    private val onClick: (Batche) -> Unit
) : RecyclerView.Adapter<BatchAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Matching is by exact, case-sensitive name, not by id, so two items with the same name
        // are both highlighted. Example: items A and B with batchName "B" bind A plain and B
        // highlighted.
        if (repositories[position].name.contentEquals(batchName)) {
            holder.bindDataWithColor(repositories[position], context)
        } else {
            holder.bindData(context, repositories[position])
        }

    }


    override fun getItemCount(): Int {
        return repositories.size
    }

    /**
     * Every row uses the same layout and the adapter's callback; viewType is not consulted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_batches, parent, false)
        return ViewHolder(view, onClick)
    }

    /**
     * Saves the choice under current_batch and current_batch_id, then notifyDataSetChanged rebinds
     * all rows. With items A and B and batchName "B", update(A) makes A highlighted and B plain.
     */
    fun update(batch: Batche) {
        Prefs.putString("current_batch", batch.name)
        Prefs.putString("current_batch_id", batch.id)
        this.batchName = batch.name
        notifyDataSetChanged()
    }
    fun updateCourseBatch(batch: Batche) {
        Prefs.putString("course_batch_name", batch.name)
        Prefs.putString("course_batch_id", batch.id)
        this.batchName = batch.name
        notifyDataSetChanged()
    }
    fun updateLectureBatch(batch: Batche) {
        Prefs.putString("current_lecture_batch", batch.name)
        Prefs.putString("current_lecture_batch_id", batch.id)
        this.batchName = batch.name
        notifyDataSetChanged()
    }
    fun updateDoubtsCourse(batch: Batche) {
        Prefs.putString("doubt_course_name", batch.name)
        Prefs.putString("doubt_course_id", batch.id)
        this.batchName = batch.name
        notifyDataSetChanged()
    }
    fun updateAskCourse(batch: Batche) {
        Prefs.putString("ask_course_name", batch.name)
        Prefs.putString("ask_course_id", batch.id)
        this.batchName = batch.name
        notifyDataSetChanged()
    }
    fun updateAskSubject(batch: Batche) {
        Prefs.putString("ask_subject_name", batch.name)
        Prefs.putString("ask_subject_id", batch.id)

        this.batchName = batch.name
        notifyDataSetChanged()
    }
    fun updateAskChapter(batch: Batche) {
        Prefs.putString("ask_chapter_name", batch.name)
        Prefs.putString("ask_chapter_id", batch.id)
        this.batchName = batch.name
        notifyDataSetChanged()
    }
    fun sortDoubt(batch: Batche) {
        Prefs.putString("doubtfiltername", batch.name)
        Prefs.putString("doubtfilterid", batch.id)

        this.batchName = batch.name
        notifyDataSetChanged()
    }



    /**
     * Both bind paths set the text, text colour, card colour and click listener on every call.
     * This keeps a recycled holder from carrying over the previous row's highlight or callback.
     */
    class ViewHolder(override val containerView: View, private val onClick: (Batche) -> Unit) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindData(context: Context, repository: Batche) {
            // An empty name is displayed as "Batch 1". The highlight test still uses the real
            // empty name, so such an item matches only an empty batchName.
            if (repository.name.isNotEmpty()) {
                containerView.findViewById<RegularTextView>(com.connect.talnenia.R.id.batch_name).text = repository.name
            } else {
                containerView.findViewById<RegularTextView>(com.connect.talnenia.R.id.batch_name).text = "Batch 1"
            }
            changeLayoutWhite(
                context,
                containerView.findViewById<RegularTextView>(com.connect.talnenia.R.id.batch_name),
                containerView.findViewById<CardView>(com.connect.talnenia.R.id.mainBackground)
            )
            // A tap only reports the item. The highlight moves only when the caller invokes one of
            // the update methods.
            containerView.setOnClickListener { onClick(repository) }
        }

        fun bindDataWithColor(repository: Batche, context: Context) {
            if (repository.name.isNotEmpty()) {
                containerView.findViewById<RegularTextView>(com.connect.talnenia.R.id.batch_name).text = repository.name
            } else {
                containerView.findViewById<RegularTextView>(com.connect.talnenia.R.id.batch_name).text = "Batch 1"
            }
            changeLayout(
                context,
                containerView.findViewById<RegularTextView>(com.connect.talnenia.R.id.batch_name),
                containerView.findViewById<CardView>(com.connect.talnenia.R.id.mainBackground)
            )
            containerView.setOnClickListener { onClick(repository) }
        }


        /**
         * Selected style: white text on the accent card colour.
         */
        private fun changeLayout(context: Context, batchName: TextView, cardView: CardView) {

            batchName.setTextColor(Color.WHITE)
            cardView.setCardBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorAccentDarkThem
                )
            )

        }

        /**
         * Plain style: the theme text colour on a white card, the reverse of changeLayout.
         */
        private fun changeLayoutWhite(context: Context, batchName: TextView, cardView: CardView) {

            batchName.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.textColor
                )
            )
            cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))

        }
    }
}
