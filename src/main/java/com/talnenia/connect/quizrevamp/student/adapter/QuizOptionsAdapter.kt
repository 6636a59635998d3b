/*
 * Shows the answer options of one quiz question and lets the user select them by tapping. Each
 * option is rendered either as LaTeX in a MathView or as HTML in a WebView. The selection is a
 * list of option ids shared with the caller; each tap toggles it according to the question type,
 * reports it to mListener, then redraws through a DiffUtil pass over the same option list. A
 * separate expand button opens the option's content in ZoomWebViewActivity.
 */
package com.talnenia.connect.quizrevamp.student.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.quizrevamp.model.preview.OptionsItem
import com.talnenia.connect.quizrevamp.student.utils.QuizDiffUtilCallbacks
import com.talnenia.connect.quizrevamp.utils.QuizOptionSelectListener
import com.talnenia.connect.utils.zoomwebview.ZoomWebViewActivity
import katex.hourglass.`in`.mathlib.MathView

class QuizOptionsAdapter(
    val context: Context,
    val list: List<OptionsItem?>?,
    val isLatex: Boolean,
    val type: String,
    val selectedOptionsList: ArrayList<Long>,
    val mListener: QuizOptionSelectListener
) :
    RecyclerView.Adapter<QuizOptionsAdapter.ViewHolder>() {

    /**
     * The init block replaces this with the caller's selectedOptionsList, so the ArrayList created
     * here is discarded. Every add, remove or clear below is therefore seen by the caller at once.
     */
    var selectedOptionsId = ArrayList<Long>()

    init {
        // Selection is tracked in the caller's list
        selectedOptionsId = selectedOptionsList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.quiz_option_adpter, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") pos: Int) {
        holder.wbOpt.setBackgroundColor(Color.TRANSPARENT)
        // Only one of the two views is visible per row, so a recycled holder that last showed the
        // other format is switched over here.
        if (isLatex) {
            holder.wbMathOpt.setDisplayText(list!![pos]!!.value)
            holder.wbMathOpt.visibility = View.VISIBLE
            holder.wbOpt.visibility = View.GONE
        } else {
            // Non-LaTeX text is wrapped in a <p> element by getHtmlString and loaded with no base
            // URL.
            holder.wbOpt.loadDataWithBaseURL(
                null,
                getHtmlString(
                    list!![pos]?.value!!
                ),
                "text/html",
                null,
                null
            )
            holder.wbMathOpt.visibility = View.GONE
            holder.wbOpt.visibility = View.VISIBLE
        }

        if (selectedOptionsId.contains(list!![pos]?.id)) {
            holder.fmOption.background =
                context.resources.getDrawable(R.drawable.selected_option_bg)
        } else {
            holder.fmOption.background =
                context.resources.getDrawable(R.drawable.button_outline_bg)
        }

        holder.option_web.setOnClickListener {
            // For mcq and passage, each tap toggles the tapped id on its own, so several options
            // can be selected. For scq, at most one id is kept: tapping the selected option clears
            // the list, and tapping another replaces it. Any other type changes nothing but still
            // notifies the listener.
            when (type) {
                "mcq" -> {
                    if (selectedOptionsId.contains(list!![pos]?.id!!)) {
                        selectedOptionsId.remove(list[pos]?.id!!)
                    } else {
                        selectedOptionsId.add(list[pos]?.id!!)
                    }
                }
                "scq" -> {
                    if (selectedOptionsId.contains(list!![pos]?.id!!)) {
                        selectedOptionsId.clear()
                    } else {
                        selectedOptionsId.clear()
                        selectedOptionsId.add(list[pos]?.id!!)
                    }
                }
                "passage" ->{
                    if (selectedOptionsId.contains(list!![pos]?.id!!)) {
                        selectedOptionsId.remove(list[pos]?.id!!)
                    } else {
                        selectedOptionsId.add(list[pos]?.id!!)
                    }
                }
            }
            // The listener gets the same list object that the adapter keeps changing, not a copy.
            mListener.click(pos, selectedOptionsId)
            updateOptionSelection()
        }

        // Sends the raw option value without the <p> wrapper, together with the isLatex flag.
        holder.imgExpand.setOnClickListener {
            val intent = Intent(context, ZoomWebViewActivity::class.java)
            intent.putExtra("web view zoom", list!![pos]!!.value)
            intent.putExtra("isLatex", isLatex)
            context.startActivity(intent)
        }
    }

    /**
     * When payloads are present, only the selection background and the item's marked flag are
     * refreshed. The loaded content and click listeners from the last full bind stay in place.
     * With no payloads, the call falls back to the full bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            if (selectedOptionsId.contains(list?.get(position)?.id!!)) {
                holder.fmOption.background =
                    context.resources.getDrawable(R.drawable.selected_option_bg)
                list?.get(position)?.marked = true
            } else {
                holder.fmOption.background =
                    context.resources.getDrawable(R.drawable.button_outline_bg)
                list?.get(position)?.marked = false
            }
        }
    }

    override fun getItemCount(): Int = list?.size!!


    /**
     * Passes list as both the old and the new contents, so any change found depends on how
     * QuizDiffUtilCallbacks compares each item. The result is dispatched as change notifications
     * on this adapter.
     */
    fun updateOptionSelection() {
        val result = DiffUtil.calculateDiff(QuizDiffUtilCallbacks(list, list))
        result.dispatchUpdatesTo(this)
    }

    fun getHtmlString(string: String): String {
        return "<p>$string</p>"
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val wbOpt = itemView.findViewById<WebView>(ViewIds.wbOpt)
        val imgExpand = itemView.findViewById<ImageView>(ViewIds.imgExpand)
        val fmOption = itemView.findViewById<FrameLayout>(ViewIds.fmOption)
        val option_web = itemView.findViewById<LinearLayout>(ViewIds.option_web)
        val wbMathOpt = itemView.findViewById<MathView>(ViewIds.wbMathOpt)
    }
}
