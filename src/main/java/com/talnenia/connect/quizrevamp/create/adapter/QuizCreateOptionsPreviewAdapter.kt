/*
 * Lists the answer options of one DataItem's question for preview and marks the correct ones with
 * a tick. Each row reads its text from questionData.options at that position. LaTeX items are sent
 * to a MathView and others are rendered as HTML in a WebView through getHtmlString. The item count
 * is the size of the options list, so that list must be non-null before the RecyclerView asks for
 * the count.
 */
package com.talnenia.connect.quizrevamp.create.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.quizrevamp.model.preview.DataItem

import katex.hourglass.`in`.mathlib.MathView

class QuizCreateOptionsPreviewAdapter(
    val context: Context,
    val dataItem: DataItem
) :
    RecyclerView.Adapter<QuizCreateOptionsPreviewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(
                R.layout.quiz_options_preview_adapter,
                parent, false
            )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The remove button is hidden on every row, so this adapter offers no editing.
        holder.btRemove.visibility = View.GONE
        // isLatex is force-unwrapped, so a DataItem whose isLatex is null throws here.
        if (dataItem.isLatex!!) {
            holder.wbMathOpt.setDisplayText(
                dataItem.questionData?.options?.get(position)?.value
            )
            holder.wbMathOpt.visibility = View.VISIBLE
            holder.wbQuestionOption.visibility = View.GONE
        } else {
            holder.wbQuestionOption.loadDataWithBaseURL(
                null,
                getHtmlString(dataItem.questionData?.body ?: "<p>No has been added</p>"),
                "text/html",
                null,
                null
            )
            holder.wbQuestionOption.visibility = View.GONE
            holder.wbQuestionOption.visibility = View.VISIBLE
        }
        // The option's HTML is loaded into the WebView on every row, whichever branch ran above.
        // The visibility set in that branch is left as it is. A null option value throws at the
        // !!.
        holder.wbQuestionOption.loadDataWithBaseURL(
            null,
            getHtmlString(
                dataItem.questionData?.options?.get(position)?.value!!
            ),
            "text/html",
            null,
            null
        )
        // isCorrect is force-unwrapped. True gives the green outline and tick. False clears both,
        // so a recycled row does not keep a tick from an earlier option.
        if (dataItem.questionData?.options?.get(position)?.isCorrect!!) {
            holder.imgChecked.setBackgroundResource(R.drawable.green_outline_box)
            holder.imgChecked.setImageDrawable(context.getDrawable(R.drawable.ic_tick))
        } else {
            holder.imgChecked.setBackgroundResource(0)
            holder.imgChecked.setImageDrawable(null)
        }
    }

    override fun getItemCount(): Int = dataItem.questionData?.options?.size!!

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val wbQuestionOption: WebView = itemView.findViewById(ViewIds.wbOpt)
        val imgChecked: ImageView = itemView.findViewById(ViewIds.imgChecked)
        val btRemove: ImageView = itemView.findViewById(ViewIds.btRemove)
        val wbMathOpt: MathView = itemView.findViewById(ViewIds.wbMathOpt)
    }

    // Wraps the text in a paragraph unless it already has one
    fun getHtmlString(string: String): String {
        // The test is for the exact substring "<p>". So "a <b>b</b>" becomes "<p>a <b>b</b></p>",
        // while any text that already contains "<p>" anywhere is returned unchanged.
        return if (!string.contains("<p>")) {
            "<p>${string}</p>"
        } else {
            string
        }
    }


}
