/*
 * Binds quiz DataItems into cards in a RecyclerView, with each card's actions chosen by the type
 * string fixed at construction. For "ongoing", a take-test button calls onClick and an attempts
 * icon opens ShowAttemptsActivity. "upcoming" hides both controls. "completed" hides the test
 * button and makes the whole card open the attempts screen. The click callback reaches each
 * ViewHolder at creation, while context, utils and type are passed on every bind.
 */
package com.talnenia.connect.ui.parent.dashboard

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.textview.MaterialTextView
import com.talnenia.connect.quizrevamp.model.display.DataItem
import com.talnenia.connect.ui.parent.quiz.ShowAttemptsActivity
import com.talnenia.connect.utils.TimeUtility
import com.talnenia.connect.utils.Utils
import kotlinx.android.extensions.LayoutContainer
import java.io.Serializable
import java.util.concurrent.TimeUnit

/**
 * quizList is nullable, but getItemCount and onBindViewHolder dereference it with !!, so it must
 * be non-null once attached.
 */
class QuizzesAdapter(
    private val quizList: ArrayList<DataItem>?,
    private val context: Context,
    private val type: String,
    private val utils: Utils,
    private val onClick: (DataItem) -> Unit
) : RecyclerView.Adapter<QuizzesAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = quizList?.get(position)!!
        holder.bindData(item, context, utils, type)
    }

    override fun getItemCount(): Int {
        return quizList!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizzesAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.quiz_category_layout,
                parent,
                false
            ), onClick
        )
    }

    class ViewHolder(
        override val containerView: View,
        private val onClick: (DataItem) -> Unit
    ) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindData(repository: DataItem, context: Context, utils: Utils, type: String) {
            containerView.findViewById<MaterialTextView>(ViewIds.tvHeading).text = repository.name
            // Both the start and end dates are converted from UTC to local time through
            // TimeUtility and shown as "start to end".
            containerView.findViewById<MaterialTextView>(ViewIds.tvDate).text =
                "${repository.startDate?.let { TimeUtility.getLocalFromUTC(it) }} to ${repository.endDate?.let {
                    TimeUtility.getLocalFromUTC(
                        it
                    )
                }}"
            // duration is in seconds and is shown in whole minutes, truncated: 150 gives "2 mins".
            // It must be non-null.
            containerView.findViewById<MaterialTextView>(ViewIds.tvDuration).text =
                "${TimeUnit.SECONDS.toMinutes(repository.duration!!)} mins"

            // Because type is fixed per adapter, every recycled holder takes the same branch. Any
            // other type value leaves visibility as inflated.
            if (type.equals("ongoing")) {

                containerView.findViewById<MaterialTextView>(ViewIds.cdGiveTest).visibility = View.VISIBLE
                containerView.findViewById<ImageView>(ViewIds.cdViewAttempts).visibility = View.VISIBLE

                containerView.findViewById<MaterialTextView>(ViewIds.cdGiveTest).setOnClickListener {
                    onClick(repository)
                }

                containerView.findViewById<ImageView>(ViewIds.cdViewAttempts).setOnClickListener {
                    // ShowAttemptsActivity receives the quiz id as a Serializable extra "quiz_id"
                    // and the display name as "quizName".
                    val intent = Intent(context, ShowAttemptsActivity::class.java)
                    intent.putExtra("quiz_id", (repository.id) as Serializable)
                    intent.putExtra("quizName",repository.name)
                    context.startActivity(intent)
                }

            } else if (type.equals("upcoming")) {

                containerView.findViewById<MaterialTextView>(ViewIds.cdGiveTest).visibility = View.GONE
                containerView.findViewById<ImageView>(ViewIds.cdViewAttempts).visibility = View.GONE

                ContextCompat.getColor(
                    context,
                    R.color.soonBoxColor
                )

            } else if (type.equals("completed")) {

                containerView.findViewById<MaterialTextView>(ViewIds.cdGiveTest).visibility = View.GONE
                containerView.findViewById<ImageView>(ViewIds.cdViewAttempts).visibility = View.VISIBLE

                // For completed quizzes, the card itself, not the icon, opens the attempts screen
                // with the same extras as the ongoing case.
                containerView.findViewById<CardView>(ViewIds.quiz_card).setOnClickListener {
                    val intent = Intent(context, ShowAttemptsActivity::class.java)
                    intent.putExtra("quiz_id", (repository.id) as Serializable)
                    intent.putExtra("quizName",repository.name)
                    context.startActivity(intent)
                }

            }

        }


    }
}
