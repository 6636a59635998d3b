/*
 * Shows each answer option of a question, either as formatted math in a MathView or as HTML in a
 * WebView. One isLatex flag chooses the mode for the whole list. Each bind shows one of the two
 * views and hides the other.
 */
package com.talnenia.connect.views.quiz.quizpreview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.quizrevamp.model.preview.OptionsItem
import katex.hourglass.`in`.mathlib.MathView

class QuizOptionAdapter(
    val context: Context,
    val optionList: List<OptionsItem>,
    val isLatex: Boolean,
) :
    RecyclerView.Adapter<QuizOptionAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_quiz_option, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Color 0 is fully transparent, so the WebView does not paint its own background over the
        // row.
        holder.option_web.setBackgroundColor(0)
        // Both branches set the visibility of both views, so exactly one of the pair is visible
        // after any bind.
        if (isLatex) {
            holder.wbMathOpt.setDisplayText(optionList[position].value)
            holder.wbMathOpt.visibility = View.VISIBLE
            holder.option_web.visibility = View.GONE
        } else {
            // The option text is wrapped in a paragraph tag and loaded as HTML with no base URL;
            // for example, "4" becomes "<p>4</p>".
            holder.option_web.loadDataWithBaseURL(
                null, getHtmlString(optionList[position].value!!), "text/html", null, null
            )
            holder.wbMathOpt.visibility = View.GONE
            holder.option_web.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return optionList.size
    }

    fun getHtmlString(string: String): String {
        return "<p>$string</p>"
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val option_web = itemView.findViewById<WebView>(ViewIds.wbPreviewOpt)
        val wbMathOpt = itemView.findViewById<MathView>(ViewIds.wbMathOpt)
        val fmPreviewOption = itemView.findViewById<FrameLayout>(ViewIds.fmPreviewOption)

    }

}
