/*
 * Lists the questions read from an uploaded file in a RecyclerView. The adapter keeps its own
 * list, which only updateList replaces, and always as a whole. Each row binds a number, the
 * upper-cased type and the body, which is wrapped in a paragraph and rendered as HTML in a
 * WebView. A delete tap does not change the list: the listener gets the position and has to hand
 * the shortened list back through updateList.
 */
package com.talnenia.connect.quizrevamp.preview.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.admin.utility.EventListeners
import com.talnenia.connect.quizrevamp.model.create.QuestionDataItem
import com.talnenia.connect.quizrevamp.preview.activity.DetailedQuizActivity

/**
 * The questions read from an uploaded file: number, type and body; a tap opens the question in full, the delete button
 * hands its position to the listener.
 */
class QuizPreviewAdapter(
    val context: Context,
    list: List<QuestionDataItem?>?,
    val mListener: EventListeners
) : RecyclerView.Adapter<QuizPreviewAdapter.ViewHolder>() {
    /**
     * A null list is shown as an empty one.
     */
    private var items: List<QuestionDataItem?> = list.orEmpty()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvQuestionNo: TextView = itemView.findViewById(R.id.tvQuestionNo)
        val tvQuesType: TextView = itemView.findViewById(R.id.tvQuesType)
        val wbQuestion: WebView = itemView.findViewById(R.id.wbQuestion)
        val btDelete: ImageView = itemView.findViewById(R.id.btDelete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.quiz_upload_preview_adapter, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // The number comes from the position, so after a deletion and updateList the rows renumber
        // from 1.
        holder.tvQuestionNo.text = "Question ${position + 1}"
        holder.tvQuesType.text = item?.type?.uppercase()
        holder.wbQuestion.loadDataWithBaseURL(null, "<p>${item?.body.orEmpty()}</p>", "text/html", null, null)
        // adapterPosition is read at tap time rather than the bound position, so the listener gets
        // the row's current place; it is -1 (NO_POSITION) if the row has already left the list.
        holder.btDelete.setOnClickListener { mListener.click(holder.adapterPosition) }
        holder.itemView.setOnClickListener {
            // The tapped question goes whole as an extra, together with its position, for the
            // detail screen.
            context.startActivity(Intent(context, DetailedQuizActivity::class.java)
                .putExtra("questiondetails", item)
                .putExtra("position", holder.adapterPosition))
        }
    }

    override fun getItemCount() = items.size

    fun updateList(list: List<QuestionDataItem?>) {
        items = list
        // A full refresh: every visible row is rebound.
        notifyDataSetChanged()
    }
}
