/*
 * Shows a list of worked examples, each as a numbered question with its body and solution rendered
 * in two WebViews. onBindViewHolder checks each text with DetectHtml. Text judged to be HTML is
 * loaded unchanged, and plain text is first wrapped in a paragraph by getHtmlString. The list is
 * fixed when the adapter is built, so item count and positions come straight from it.
 */
package com.talnenia.connect.views.dailydoze

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.model.qod.ExamplesItem
import com.talnenia.connect.utils.DetectHtml

class ConceptAdapter(val context: Context, val list: List<ExamplesItem>) : RecyclerView.Adapter<ConceptAdapter.ViewHolder>() {

    var detectHtml = DetectHtml()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = LayoutInflater.from(context).inflate(R.layout.concept_adpater, parent, false)
        return ViewHolder(layout)
    }

    override fun getItemCount(): Int {

        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position is zero-based, so the first item reads "Question 1".
        holder.qNo.text = "Question ${position + 1}"

        // Body and solution must be non-null for every item, because the non-null assertions below
        // throw otherwise.
        if (detectHtml.isHtml(list[position].body)) {
            val body = list[position].body
            // A null base URL with the text/html type and UTF-8 encoding renders the string as a
            // standalone page in the row's WebView.
            holder.question_html.loadDataWithBaseURL(null, (body!!), "text/html", "UTF-8", null)

        } else {
            val body = list[position].body
            holder.question_html.loadDataWithBaseURL(null, getHtmlString(body!!), "text/html", "UTF-8", null)

        }
         if (detectHtml.isHtml(list[position].solution)) {
            val solution = list[position].solution
            holder.option1_html.loadDataWithBaseURL(null, (solution!!), "text/html", "UTF-8", null)

        } else {
            val solution = list[position].solution
            holder.option1_html.loadDataWithBaseURL(null, getHtmlString(solution!!), "text/html", "UTF-8", null)

        }


    }


    /**
     * Looks up the number label and the two WebViews once per inflated row, so binding only sets
     * their content.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val qNo = itemView.findViewById<TextView>(ViewIds.tvQuestionNo)

        val question_html = itemView.findViewById<WebView>(ViewIds.question_html)

        val option1_html = itemView.findViewById<WebView>(ViewIds.option1_html)
    }
    /**
     * For example, "x" becomes "<p>x</p>".
     */
    fun getHtmlString(string: String): String {
        return "<p>" + string + "</p>"

    }
}
