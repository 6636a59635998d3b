/*
 * Binds each option of one passage question into a row holding a MathView, and colours rows by
 * whether the question was visited, whether it was answered correctly and which option ids appear
 * in its responses. Option text goes to the MathView as is when it already looks like HTML;
 * otherwise getHtmlString wraps it in a paragraph first. showCorrect and showIncorrect set the row
 * background from colour resources.
 */
package com.talnenia.connect.ui.parent.analysis.fragments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.data.model.analysis.PassageQuestion
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import katex.hourglass.`in`.mathlib.MathView

class PassageQuestionOptionAdapter(
    val context: Context,
    val passageQuestion: PassageQuestion
) :
    RecyclerView.Adapter<PassageQuestionOptionAdapter.ViewHolder>() {

    private val detectHtml = DetectHtml()
    private val utils = Utils(context, null)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.passage_ques_option_adapter, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // The row count follows the options list, and onBindViewHolder uses position as an index
        // into that same list.
        return passageQuestion.options.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        holder.wbOption.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps page navigation inside this WebView instead of handing it to
        // another app.
        holder.wbOption.setWebViewClient(object : WebViewClient() {})

        if (detectHtml.isHtml(passageQuestion.options[position].value)) {
            holder.wbMathOption.setDisplayText(passageQuestion.options[position].value)
        } else {
            holder.wbMathOption.setDisplayText(
                getHtmlString(
                    passageQuestion.options[position].value
                )
            )
        }

        // A visited question highlights the chosen options; otherwise only the correct ones are shown
        if (passageQuestion.isVisit) {
            // When a visited question is marked correct, only the chosen options get coloured, and
            // they get the correct colour.
            if (passageQuestion.isCorrect) {
                if (passageQuestion.responses.isNotEmpty() && passageQuestion.responses.contains(
                        passageQuestion.options[position].id
                    )
                ) {
                    showCorrect(holder.wbMathOption)
                }
            } else {
                // For a wrong answer, chosen options get the incorrect colour and then every
                // correct option is painted over, so an option that is both chosen and correct
                // ends with the correct colour. Example: options A (correct) and B with responses
                // [B] leave B incorrect and A correct.
                if (passageQuestion.responses.isNotEmpty() && passageQuestion.responses.contains(
                        passageQuestion.options[position].id
                    )
                ) {
                    showIncorrect(holder.wbMathOption)
                }
                if (passageQuestion.options[position].correct) {
                    showCorrect(holder.wbMathOption)
                }
            }
        } else {
            if (passageQuestion.options[position].correct) {
                showCorrect(holder.wbMathOption)
            }
        }

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val wbOption: WebView = itemView.findViewById(ViewIds.wbOption)
        val wbMathOption: MathView = itemView.findViewById(ViewIds.wbMathOption)
    }

    fun getHtmlString(string: String): String {
        // Example: "x+1" becomes "<p>x+1</p>"; nothing is escaped, so any markup in the input
        // passes through.
        return "<p>$string</p>"
    }

    fun showCorrect(mathView: MathView) {
        context?.let { mathView.setBackgroundColor(ContextCompat.getColor(it, R.color.correct_color)) }

    }

    fun showIncorrect(mathView: MathView) {
        context?.let { mathView.setBackgroundColor(ContextCompat.getColor(it, R.color.incorrect_color)) }
    }

}
