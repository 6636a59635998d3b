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

class BatchAdapter(
    private val repositories: List<Batche>,
    private val context: Context,
    private var batchName: String,
    private val onClick: (Batche) -> Unit
) : RecyclerView.Adapter<BatchAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        if (repositories[position].name.contentEquals(batchName)) {
            holder.bindDataWithColor(repositories[position], context)
        } else {
            holder.bindData(context, repositories[position])
        }

    }


    override fun getItemCount(): Int {
        return repositories.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_batches, parent, false)
        return ViewHolder(view, onClick)
    }

    fun update(batchName: Batche) {
        Prefs.putString("current_batch", batchName.name)
        Prefs.putString("current_batch_id", batchName.id)
        this.batchName = batchName.name
        notifyDataSetChanged()
    }
    fun updateCourseBatch(batchName: Batche) {
        Prefs.putString("course_batch_name", batchName.name)
        Prefs.putString("course_batch_id", batchName.id)
        this.batchName = batchName.name
        notifyDataSetChanged()
    }
    fun updateLectureBatch(batchName: Batche) {
        Prefs.putString("current_lecture_batch", batchName.name)
        Prefs.putString("current_lecture_batch_id", batchName.id)
        this.batchName = batchName.name
        notifyDataSetChanged()
    }
    fun updateDoubtsCourse(batchName: Batche) {
        Prefs.putString("doubt_course_name", batchName.name)
        Prefs.putString("doubt_course_id", batchName.id)
        this.batchName = batchName.name
        notifyDataSetChanged()
    }
    fun updateAskCourse(batchName: Batche) {
        Prefs.putString("ask_course_name", batchName.name)
        Prefs.putString("ask_course_id", batchName.id)
        this.batchName = batchName.name
        notifyDataSetChanged()
    }
    fun updateAskSubject(batchName: Batche) {
        Prefs.putString("ask_subject_name", batchName.name)
        Prefs.putString("ask_subject_id", batchName.id)

        this.batchName = batchName.name
        notifyDataSetChanged()
    }
    fun updateAskChapter(batchName: Batche) {
        Prefs.putString("ask_chapter_name", batchName.name)
        Prefs.putString("ask_chapter_id", batchName.id)
        this.batchName = batchName.name
        notifyDataSetChanged()
    }
    fun sortDoubt(batchName: Batche) {
        Prefs.putString("doubtfiltername", batchName.name)
        Prefs.putString("doubtfilterid", batchName.id)

        this.batchName = batchName.name
        notifyDataSetChanged()
    }



    class ViewHolder(override val containerView: View, private val onClick: (Batche) -> Unit) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindData(context: Context, repository: Batche) {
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


        private fun changeLayout(context: Context, batchName: TextView, cardView: CardView) {

            batchName.setTextColor(Color.WHITE)
            cardView.setCardBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.colorAccentDarkThem
                )
            )

        }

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
