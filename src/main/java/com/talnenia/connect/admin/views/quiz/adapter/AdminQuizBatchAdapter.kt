/*
 * Shows one row per batch entry, with the name and start-to-end schedule of that entry's first
 * quiz, formatted by TimeUtility from ISO strings. Edit opens EditQuizActivity for that quiz and
 * batch. Unpublish hands the quiz and batch ids to the QuizUnpublishListener, which decides what
 * happens next.
 */
package com.talnenia.connect.admin.views.quiz.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.quiz.ResQuizByBatchItem
import com.talnenia.connect.admin.views.quiz.activity.EditQuizActivity
import com.talnenia.connect.utils.TimeUtility

/** The batches a quiz is published to, with its schedule in each; a batch can be edited or unpublished. */
class AdminQuizBatchAdapter(
    private val mContext: Context,
    private val list: List<ResQuizByBatchItem>,
    private val listener: QuizUnpublishListener
) : RecyclerView.Adapter<AdminQuizBatchAdapter.BatchVH>() {

    /**
     * Called with the quiz id first and the batch id second; the quiz id is empty when the row has
     * no quiz.
     */
    interface QuizUnpublishListener {
        fun onQuizUnpublish(quizId: String, batchId: String)
    }

    inner class BatchVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(item: ResQuizByBatchItem) {
            // Only the first quiz of each batch entry is read; with an empty quizzes list the name
            // is null and the schedule blank.
            val quiz = item.quizzes.firstOrNull()
            itemView.findViewById<TextView>(ViewIds.tvQuizName).text = quiz?.quizId?.name
            itemView.findViewById<TextView>(ViewIds.tvSchedule).text = if (quiz == null) "" else
                "${TimeUtility.getDateTimeFromISO(quiz.scheduleStart)} - ${TimeUtility.getDateTimeFromISO(quiz.scheduleEnd)}"
            itemView.findViewById<View>(ViewIds.btnEditQuiz).setOnClickListener {
                // Intent extras are looked up by exact key, so the receiving activity must read
                // "quiz id" and "Batch_id" spelled as here.
                mContext.startActivity(Intent(mContext, EditQuizActivity::class.java)
                    .putExtra("quiz id", quiz?.quizId?._id)
                    .putExtra("Batch_id", item.batchId))
            }
            itemView.findViewById<View>(ViewIds.btnUnpublish).setOnClickListener {
                listener.onQuizUnpublish(quiz?.quizId?._id ?: "", item.batchId)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchVH =
        BatchVH(LayoutInflater.from(mContext).inflate(R.layout.item_admin_quiz_batch, parent, false))

    override fun onBindViewHolder(holder: BatchVH, position: Int) = holder.bindData(list[position])

    override fun getItemCount(): Int = list.size
}
