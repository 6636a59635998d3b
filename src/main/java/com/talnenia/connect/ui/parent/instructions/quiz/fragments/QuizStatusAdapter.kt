/*
 * Draws a grid of numbered tiles, one per question, and colours each tile by that question's
 * stored progress. The fragment supplies the question ids, the injected ApplicationDao, the saved
 * resume responses and a click callback. onBindViewHolder passes these to ViewHolder.bindData,
 * which sets the colours, the label and the click listener. When the "resumebar" preference is
 * true, bindData first scans the resume responses for the question. It then applies the colour for
 * the status the DAO reports. The tile label comes from the adapter position, not from the
 * question id.
 */
package com.talnenia.connect.ui.parent.instructions.quiz.fragments

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.quiz.QuestionNumber
import com.talnenia.connect.model.RespResumeQuiz
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.ui.parent.instructions.quiz.QuizActivity
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_number.view.*

class QuizStatusAdapter(private val organisations: List<QuestionNumber>, private val applicationDao: ApplicationDao,private val list : List<RespResumeQuiz>, private val context: Context, private val onClick: (Int) -> Unit)  : RecyclerView.Adapter<QuizStatusAdapter.ViewHolder>() {
    // Every bind gets the same DAO, resume list and context; only the QuestionNumber changes with
    // the position.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(context,organisations[position],applicationDao,list)
    }

    // The tile count follows the question list alone, so the size of the resume list has no effect
    // on how many tiles appear.
    override fun getItemCount(): Int {
        return organisations.size
    }

    // Each holder gets the adapter's onClick, so a tile reports its own position when clicked.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_number, parent, false)

        return ViewHolder(view,onClick)
    }

    // LayoutContainer lets the synthetic numberView lookups go through containerView, so each
    // holder can reuse the view it found.
    class ViewHolder(override val containerView: View,private val onClick: (Int) -> Unit) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        /**
         * The steps run in a fixed order: resume responses first, then the stored status, then
         * stroke, padding, label and listener. Every branch of the status chain sets both
         * background and text colour, so a colour applied from the stored status comes after any
         * colour set from the responses.
         */
        fun bindData(context: Context,questionNumber: QuestionNumber,applicationDao: ApplicationDao,list: List<RespResumeQuiz>) {
            // The padding is read before any setBackgroundResource call because a new background
            // drawable may replace the view's padding with its own; it is restored after the
            // colours are set.
            val paddingBottom = containerView.numberView.paddingBottom
            val paddingLeft = containerView.numberView.paddingLeft
            val paddingRight = containerView.numberView.paddingRight
            val paddingTop = containerView.numberView.paddingTop

            val quizactivity = QuizActivity()
            // The preference defaults to false when unset. The two branches differ only in the
            // response scan that opens this one.
            if(Prefs.getBoolean("resumebar",false)){
                // Mark the question as attempted when the resumed quiz holds a selected option or an answer for it
                for (i in list[0].responses!!.indices) {
                    if (questionNumber.questionId == list[0].responses!![i]!!.questionId) {
                        // A null or empty options list leaves the tile as it is for this step; the
                        // answer is checked separately below.
                        if (list[0].responses!![i]!!.options != null) {
                            if (list[0].responses!![i]!!.options!!.isNotEmpty()) {
                                containerView.numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                                // mutate() gives this tile its own drawable state, so setColor
                                // does not tint other tiles built from the same resource; the cast
                                // needs tags_rounded_corners to inflate as a GradientDrawable.
                                val drawable =
                                    containerView.numberView.background.mutate() as GradientDrawable
                                drawable.setColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.attempted
                                    )
                                )
                                containerView.numberView.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.white
                                    )
                                )
                            }
                        }
                        // The answer is tested on its own, so a response with either a selected
                        // option or text gets the attempted colour. A blank answer such as "  "
                        // does not count.
                        if (list[0].responses!![i]!!.answer != null) {
                            if (list[0].responses!![i]!!.answer!!.isNotBlank()) {
                                containerView.numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                                val drawable =
                                    containerView.numberView.background.mutate() as GradientDrawable
                                drawable.setColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.attempted
                                    )
                                )
                                containerView.numberView.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.white
                                    )
                                )
                            }
                        }
                    }
                }

                // Status values map to colours: 1 gives attempted, 2 gives yellow, 5 gives
                // red_active, each with white text. Any other value gives unattempted with
                // textColor text; for example, 3 or 0 falls to the else branch. Each comparison
                // queries the DAO again.
                if (applicationDao.queStatus(questionNumber.questionId) == 1) {
                    containerView.numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                    val drawable = containerView.numberView.background.mutate() as GradientDrawable
                    drawable.setColor(ContextCompat.getColor(context, R.color.attempted))
                    containerView.numberView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                } else if (applicationDao.queStatus(questionNumber.questionId) == 2) {
                    containerView.numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                    val drawable = containerView.numberView.background.mutate() as GradientDrawable
                    drawable.setColor(ContextCompat.getColor(context, R.color.yellow))
                    containerView.numberView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                } else if (applicationDao.queStatus(questionNumber.questionId) == 5) {
                    containerView.numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                    val drawable = containerView.numberView.background.mutate() as GradientDrawable
                    drawable.setColor(ContextCompat.getColor(context, R.color.red_active))
                    containerView.numberView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                } else {
                    containerView.numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                    val drawable = containerView.numberView.background.mutate() as GradientDrawable
                    drawable.setColor(ContextCompat.getColor(context, R.color.unattempted))
                    containerView.numberView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.textColor
                        )
                    )
                }
                // These run after whichever branch was taken, so every tile gets the same stroke
                // and solid settings whatever its status.
                containerView.numberView.setStrokeWidth(1)
                containerView.numberView.setStrokeColor("#ffffff")
                containerView.numberView.setSolidColor("#000000")
                // Puts back the padding saved before the backgrounds were swapped, so the number
                // keeps its original inset.
                containerView.numberView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
                // The label is the zero-based position plus one, so position 0 shows "1" and
                // position 4 shows "5".
                containerView.numberView.text = (adapterPosition+1).toString()
                // Binding again replaces the previous listener. adapterPosition is read when the
                // click happens, so it reflects the holder's current position.
                containerView.setOnClickListener {
                    onClick(adapterPosition)
                }

            }else {
                // Without resume data, the colour depends only on the DAO status, using the same
                // value-to-colour mapping as above.
                if (applicationDao.queStatus(questionNumber.questionId) == 1) {
                    containerView.numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                    val drawable = containerView.numberView.background.mutate() as GradientDrawable
                    drawable.setColor(ContextCompat.getColor(context, R.color.attempted))
                    containerView.numberView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                } else if (applicationDao.queStatus(questionNumber.questionId) == 2) {
                    containerView.numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                    val drawable = containerView.numberView.background.mutate() as GradientDrawable
                    drawable.setColor(ContextCompat.getColor(context, R.color.yellow))
                    containerView.numberView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                } else if (applicationDao.queStatus(questionNumber.questionId) == 5) {
                    containerView.numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                    val drawable = containerView.numberView.background.mutate() as GradientDrawable
                    drawable.setColor(ContextCompat.getColor(context, R.color.red_active))
                    containerView.numberView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                } else {
                    containerView.numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                    val drawable = containerView.numberView.background.mutate() as GradientDrawable
                    drawable.setColor(ContextCompat.getColor(context, R.color.unattempted))
                    containerView.numberView.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.textColor
                        )
                    )
                }
                containerView.numberView.setStrokeWidth(1)
                containerView.numberView.setStrokeColor("#ffffff")
                containerView.numberView.setSolidColor("#000000")
                containerView.numberView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
                // As in the resume branch, the number shown is position-based, so it matches the
                // grid order rather than the question id.
                containerView.numberView.text = (adapterPosition+1).toString()
                containerView.setOnClickListener {
                    onClick(adapterPosition)
                }
            }
        }

    }

}
