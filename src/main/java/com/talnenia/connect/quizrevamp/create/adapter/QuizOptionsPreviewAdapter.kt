/*
 * RecyclerView adapter that renders each option's HTML body in a WebView and shows a correct
 * marker when isCorrect reads as true.
 */
package com.talnenia.connect.quizrevamp.create.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.quizrevamp.model.create.UploadedOption

/** The options of an uploaded question, read-only, the correct ones marked. */
class QuizOptionsPreviewAdapter(
    val context: Context,
    val options: List<UploadedOption?>?
) : RecyclerView.Adapter<QuizOptionsPreviewAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val wbOption: WebView = itemView.findViewById(R.id.wbOption)
        val tvCorrectOption: TextView = itemView.findViewById(R.id.tvCorrectOption)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.quiz_uploaded_option_adapter, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This is only reached when getItemCount returned a positive size, so a null list shows no
        // rows instead of throwing.
        val option = options!![position]
        // Wrapping the body in a p tag renders it as HTML; a null body shows an empty paragraph.
        holder.wbOption.loadDataWithBaseURL(null, "<p>${option?.body.orEmpty()}</p>", "text/html", null, null)
        // toBoolean is true only for the text true in any case, and false for null. Values such as
        // 1 or yes therefore hide the marker.
        holder.tvCorrectOption.visibility = if (option?.isCorrect.toBoolean()) View.VISIBLE else View.GONE
    }

    override fun getItemCount() = options?.size ?: 0
}
