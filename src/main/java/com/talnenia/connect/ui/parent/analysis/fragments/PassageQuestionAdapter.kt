/*
 * Lists the questions of a passage in a RecyclerView. Each row shows the response time and marks,
 * renders the question body in a MathView and holds a nested vertical list of that question's
 * options, driven by PassageQuestionOptionAdapter. The body goes to the MathView as is when
 * DetectHtml reports HTML; otherwise it is first wrapped in a paragraph tag. The plain WebView in
 * each row is set up but kept hidden in both cases.
 */
package com.talnenia.connect.ui.parent.analysis.fragments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.talnenia.connect.customviews.BoldTextView
import com.talnenia.connect.data.model.analysis.PassageQuestion
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import katex.hourglass.`in`.mathlib.MathView

class PassageQuestionAdapter(
    val context: Context,
    val list: List<PassageQuestion>
) : RecyclerView.Adapter<PassageQuestionAdapter.ViewHolder>() {
    private val detectHtml = DetectHtml()
    private val utils = Utils(context,null)
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): PassageQuestionAdapter.ViewHolder {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.passage_questions_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: PassageQuestionAdapter.ViewHolder, position: Int) {
        // Both values are turned into text with toString. For example, a responseTime of 45 shows
        // "45 Sec".
        holder.duration_text.text = list[position].responseTime.toString() + " Sec"
        holder.marks_awarded.text = list[position].marks.toString()
        // The WebView settings and client are set again on every bind, because holders are reused
        // across positions.
        holder.wbPassageQues.settings.javaScriptEnabled = true
        holder.wbPassageQues.webViewClient = object : WebViewClient() {}
        // Both branches show the MathView and hide the WebView. They differ only in whether the
        // body is wrapped first.
        if(detectHtml.isHtml(list[position].body)){
            holder.wbMathPassageQs.setDisplayText(list[position].body)
            holder.wbPassageQues.visibility = View.GONE
            holder.wbMathPassageQs.visibility = View.VISIBLE
        } else{
            holder.wbMathPassageQs.setDisplayText(getHtmlString(list[position].body))
            holder.wbPassageQues.visibility = View.GONE
            holder.wbMathPassageQs.visibility = View.VISIBLE
        }
        // A new layout manager and option adapter are set on every bind, so a reused holder shows
        // the options of its new question rather than the old one.
        holder.rvPassageQuesOptions.layoutManager = LinearLayoutManager(context)
        holder.rvPassageQuesOptions.adapter =
            PassageQuestionOptionAdapter(context, list[position])
    }

    /**
     * Looks up each row view once, when the holder is created, so binding does no further
     * findViewById calls.
     */
    class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val wbPassageQues: WebView = itemView.findViewById(com.connect.talnenia.R.id.wbPassageQues)
        val rvPassageQuesOptions: RecyclerView = itemView.findViewById(com.connect.talnenia.R.id.rvPassageQuesOptions)
        val marks_awarded: BoldTextView = itemView.findViewById(com.connect.talnenia.R.id.marks_awarded)
        val duration_text: TextView = itemView.findViewById(com.connect.talnenia.R.id.duration_text)
        val wbMathPassageQs: MathView =itemView.findViewById(com.connect.talnenia.R.id.wbMathPassageQues)
    }
    /**
     * The text is inserted as is between paragraph tags. For example, Area becomes <p>Area</p>.
     */
    fun getHtmlString(string: String): String {
        return "<p>$string</p>"
    }
}
