/*
 * Lists one row per question with its number, response time and an icon for correct, wrong or
 * unattempted, and reports row taps to the caller. onCreateViewHolder stores the parent context in
 * a field, and onBindViewHolder passes that context to bindData for drawable lookups. Binding
 * therefore depends on a holder having been created first, and RecyclerView always creates a
 * holder before binding it. bindData picks the icon in two stages: a directly answered question is
 * judged by its own flag, and an unanswered passage is judged from its sub-questions.
 */
package com.talnenia.connect.ui.parent.analysis.fullanalysis.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.talnenia.connect.data.model.analysis.QuestionS

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_individual_recycler.view.*

class IndividualAdapter(
    private val quesList: List<QuestionS>,
    private val onClick: (QuestionS) -> Unit
) :
    RecyclerView.Adapter<IndividualAdapter.ViewHolder>() {
    // Reading this before any holder exists throws UninitializedPropertyAccessException.
    lateinit var context: Context


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        val view =
            (LayoutInflater.from(parent.context).inflate(R.layout.item_individual_recycler, parent, false))
        return ViewHolder(view, onClick)
    }

    override fun getItemCount(): Int {
        return quesList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(quesList[position], context)
    }


    class ViewHolder(override val containerView: View, private val onClick: (QuestionS) -> Unit) :
        RecyclerView.ViewHolder(containerView),
        LayoutContainer {


        fun bindData(repository: QuestionS, context: Context) {
            // adapterPosition is zero-based, so the first row reads "# 1".
            containerView.question_number.text = "# " + (adapterPosition + 1)

            containerView.time_your.text = "${repository.responseTime} sec"

            // A question is judged directly only if it was visited and has responses or a
            // non-blank attempted answer. A visited question with neither falls through to the
            // else branch.
            if (repository.isVisit && !(repository.responses.isEmpty() && repository.attmptedAnswer.isNullOrBlank())) {
                if (repository.isCorrect)
                    containerView.imgCorrect.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_1))
                else containerView.imgCorrect.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_x))
            } else {
                // A question with responses reaches this point only when it was not visited, and
                // it is then shown as unattempted.
                if (repository.responses.isEmpty()) {
                    if(repository.questionType == "Passage"){
                        // For example, sub-questions attempted correct, then unvisited, then
                        // attempted wrong end with isAttempt true and isCorrectResponse false, so
                        // the row gets the cross. Correct, then unvisited, ends true and true, so
                        // the row gets the check.
                        var isCorrectResponse = false
                        var isAttempt = false
                        // A passage counts as correct only if every attempted sub-question is correct
                        for (i in 0 until repository.questions.size) {
                            // Every element must be a PassageQuestion or reading it throws. A
                            // sub-question counts as attempted only when it was visited and has
                            // responses. Its attempted answer is not checked.
                            if(repository.questions[i].isVisit && repository.questions[i].responses.isNotEmpty()){
                               isAttempt = true
                                if(repository.questions[i].isCorrect) {
                                    isCorrectResponse = true
                                    continue
                                }else{
                                    isCorrectResponse = false
                                    break
                                }

                            }
                        }

                        // A passage with no attempted sub-question, including one with an empty
                        // sub-question list, falls to the unattempted icon.
                        if(isAttempt){
                            if(isCorrectResponse){
                                containerView.imgCorrect.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_check_1))
                            }else{
                                containerView.imgCorrect.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_x))
                            }
                        }else{
                            containerView.imgCorrect.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.unattempted_icon))
                        }


                    }else{
                        // A question that is not a passage and has no direct answer is shown as
                        // unattempted.
                        containerView.imgCorrect.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.unattempted_icon))
                    }
                } else {
                    containerView.imgCorrect.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.unattempted_icon))
                }
            }

            // The listener is reset on every bind so a recycled row reports the question it now
            // shows.
            containerView.setOnClickListener {
                onClick(repository)
            }
        }


    }


}
