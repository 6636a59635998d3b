/*
 * Shows the options of one reviewed question, one row each, and renders the text in the math view
 * or in the web view according to the isLatex flag fixed at construction. The three setters each
 * replace one list and redraw every row, so options, right-answer ids and selected ids can arrive
 * in any order. On each bind, the option's id is matched against both id lists to pick the row's
 * background colour.
 */
package com.talnenia.connect.ui.parent.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.data.model.quiz.Option
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import katex.hourglass.`in`.mathlib.MathView

/**
 * The options of a reviewed MCQ/SCQ: each option's text (LaTeX in the math view, else HTML in the web view), the
 * right answers in the correct colour and the student's other choices in the incorrect colour.
 */
class QuestionMCQReviewAdapter(
    private val context: Context,
    private val detectHtml: DetectHtml,
    private val utils: Utils,
    private val isLatex: Boolean
) : RecyclerView.Adapter<QuestionMCQReviewAdapter.ViewHolder>() {
    /**
     * Empty until setOptions is called, so the list has no rows before then; the two id lists
     * start empty too, so every row starts with a transparent background.
     */
    private var options: List<Option> = emptyList()
    private var rightAnswers: List<String> = emptyList()
    private var selected: List<String> = emptyList()

    fun setOptions(options: List<Option>) {
        this.options = options
        notifyDataSetChanged()
    }

    fun setRightAnswers(ids: List<String>) {
        rightAnswers = ids
        notifyDataSetChanged()
    }

    fun setUserSelectedAnswers(ids: List<String>) {
        selected = ids
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.passage_ques_option_adapter, parent, false))

    override fun getItemCount(): Int = options.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val option = options[position]
        // Text that detectHtml does not recognise as HTML is first passed through
        // utils.getHtmlString, so both views receive the same kind of input.
        val text = if (detectHtml.isHtml(option.value)) option.value else utils.getHtmlString(option.value)
        // Both visibilities are set on every bind, so a row always shows exactly one of the two
        // views whatever the layout's defaults are.
        if (isLatex) {
            holder.math.setDisplayText(text)
            holder.math.visibility = View.VISIBLE
            holder.web.visibility = View.GONE
        } else {
            // Loads the string with no base URL and as text/html; the encoding argument is null.
            holder.web.loadDataWithBaseURL(null, text, "text/html", null, null)
            holder.web.visibility = View.VISIBLE
            holder.math.visibility = View.GONE
        }
        // Right answers are checked first, so a right option the student also picked is shown in
        // the correct colour. For example, with rightAnswers [a] and selected [a, b], a is
        // correct, b is incorrect and c is transparent.
        val colour = when {
            rightAnswers.contains(option.id) -> R.color.correct_color
            selected.contains(option.id) -> R.color.incorrect_color
            else -> android.R.color.transparent
        }
        // Set on every bind because holders are reused; the transparent case clears a colour left
        // over from an earlier row.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, colour))
    }

    /**
     * Looks up both option views once for each inflated passage_ques_option_adapter row.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val web: WebView = itemView.findViewById(ViewIds.wbOption)
        val math: MathView = itemView.findViewById(ViewIds.wbMathOption)
    }
}
