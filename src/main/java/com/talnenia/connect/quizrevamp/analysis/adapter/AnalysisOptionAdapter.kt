/*
 * Binds a question's answer options into rows and marks each row's frame from answer correctness
 * and the learner's chosen option ids. Each option is drawn either as LaTeX in a MathView or as
 * HTML in a WebView, and the unused view is hidden. Because rows are recycled, every bind first
 * restores the frame's original background and hides the response label before deciding the new
 * state. The expand icon opens ZoomWebViewActivity with the raw option text and the LaTeX flag.
 */
package com.talnenia.connect.quizrevamp.analysis.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.textview.MaterialTextView
import com.talnenia.connect.quizrevamp.model.preview.OptionsItem
import com.talnenia.connect.utils.zoomwebview.ZoomWebViewActivity
import katex.hourglass.`in`.mathlib.MathView

class AnalysisOptionAdapter(val context: Context,
                             val list: List<OptionsItem?>?,
                             val selectedOptIds: List<Long>,
                             val isLatex: Boolean,
                             val type: String,
                             val isAttempted: Boolean)
    : RecyclerView.Adapter<AnalysisOptionAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.quiz_option_adpter, parent, false)
        return ViewHolder(view)
    }

    /**
     * A null option list throws here rather than reporting zero items.
     */
    override fun getItemCount() = list?.size!!

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Clears the WebView's own background so the frame's correctness drawable shows through.
        holder.wbOpt.setBackgroundColor(Color.TRANSPARENT)
        if(isLatex)
        {
            holder.wbMathOpt.setDisplayText(list!![position]!!.value)
            holder.wbMathOpt.setVisibility(View.VISIBLE)
            holder.wbOpt.setVisibility(View.GONE)
        }
        else {
            holder.wbOpt.loadDataWithBaseURL(null, getHtmlString(list!![position]?.value!!), "text/html", null, null)
            holder.wbMathOpt.setVisibility(View.GONE)
            holder.wbOpt.setVisibility(View.VISIBLE)
        }

        // Resets state left over from the option this holder showed before recycling.
        holder.tvYourResponse.setVisibility(View.INVISIBLE)
        holder.fmOption.background = holder.defaultOptionBg
        // Example with selectedOptIds = [7]: option 7 correct gets the correct background and the
        // response label; option 7 incorrect gets the incorrect background and the label; an
        // unselected correct option 9 gets the correct background without the label; any other
        // unselected option keeps the default frame.
        if (isAttempted) {
                if (selectedOptIds.contains(list?.get(position)?.id) && list?.get(position)?.isCorrect!!) {
                    holder.fmOption.background = context.resources.getDrawable(R.drawable.correct_option_bg)
                    holder.tvYourResponse.setVisibility(View.VISIBLE)
            } else if (selectedOptIds.contains(list?.get(position)?.id) && !list?.get(position)?.isCorrect!!) {
                    holder.fmOption.background = context.resources.getDrawable(R.drawable.incorrect_option_bg)
                    holder.tvYourResponse.setVisibility(View.VISIBLE)
            } else {
                if (list!![position]!!.isCorrect) {
                    holder.fmOption.background = context.resources.getDrawable(R.drawable.correct_option_bg)
                }
            }
        } else {
            // When the question was not attempted only correct options are highlighted and the
            // response label stays hidden.
            if (list?.get(position)?.isCorrect!!) {
                holder.fmOption.background = context.resources.getDrawable(R.drawable.correct_option_bg)
            }
        }

        // Passes the unwrapped option text, so the zoom screen receives the value before the
        // paragraph wrapping.
        holder.imgExpand.setOnClickListener {
            val intent = Intent(context, ZoomWebViewActivity::class.java)
            intent.putExtra("web view zoom", list!![position]!!.value)
            intent.putExtra("isLatex", isLatex)
            context.startActivity(intent)
        }

    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val wbOpt = itemView.findViewById<WebView>(ViewIds.wbOpt)
        val fmOption = itemView.findViewById<FrameLayout>(ViewIds.fmOption)
        /**
         * Captured when the holder is created, before any bind replaces it, so it keeps the
         * layout's original frame drawable for later resets.
         */
        val defaultOptionBg = fmOption.background
        val imgExpand = itemView.findViewById<ImageView>(ViewIds.imgExpand)
        val tvYourResponse =
            itemView.findViewById<MaterialTextView>(ViewIds.tvYourResponse)
        val wbMathOpt = itemView.findViewById<MathView>(ViewIds.wbMathOpt)

    }

    /**
     * Inserts the text as-is inside a paragraph tag, so any markup in the option value is rendered
     * as HTML.
     */
    fun getHtmlString(string: String) = "<p>$string</p>"
}
