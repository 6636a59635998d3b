/*
 * Lists a question's answer options, rendering each through MathView when isLatex is set and
 * through a WebView otherwise. It tracks the chosen option ids in its own list. Each option
 * object, whatever its type, is turned into a Gson JSON tree and read by field name. A tap toggles
 * the option and tells the listener the id, 1 for added or 0 for removed, and the position. It
 * then redraws every row so the highlights stay correct.
 */
package com.talnenia.connect.views.quiz

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.google.gson.Gson
import com.talnenia.connect.admin.utility.QuizEventListeners
import katex.hourglass.`in`.mathlib.MathView

/**
 * Answer options of the question on the quiz screen. A tap selects an option (type 1) or clears a
 * selected one (type 0) and reports the option's id to the listener; a single-choice question
 * keeps one selection. Options are read by their JSON fields "_id" (or "id") and "value".
 */
class QuizOptionAdapter(
    val context: Context,
    val options: List<Any?>,
    val questionType: String?,
    selected: List<String>,
    val isLatex: Boolean,
    val listener: QuizEventListeners
) : RecyclerView.Adapter<QuizOptionAdapter.ViewHolder>() {

    /**
     * A copy of selected, so taps never change the caller's list.
     */
    private val chosen = selected.toMutableList()

    /**
     * Returns the first listed name that is present and not JSON null, so "_id" wins over "id". An
     * option that is not a JSON object, or has none of the names, yields an empty string.
     */
    private fun field(option: Any?, vararg names: String): String {
        val json = Gson().toJsonTree(option)
        if (!json.isJsonObject) return ""
        for (name in names) {
            val value = json.asJsonObject.get(name)
            if (value != null && !value.isJsonNull) return value.asString
        }
        return ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_quiz_option, parent, false))

    override fun getItemCount(): Int = options.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val id = field(options[position], "_id", "id")
        val value = field(options[position], "value")
        if (isLatex) {
            holder.wbMathOpt.setDisplayText(value)
            holder.wbMathOpt.visibility = View.VISIBLE
            holder.option_web.visibility = View.GONE
        } else {
            // A non-LaTeX value is wrapped in a paragraph and loaded as HTML with no base URL.
            holder.option_web.loadDataWithBaseURL(null, "<p>$value</p>", "text/html", null, null)
            holder.wbMathOpt.visibility = View.GONE
            holder.option_web.visibility = View.VISIBLE
        }
        holder.fmPreviewOption.setBackgroundColor(if (id in chosen) Color.parseColor("#C8E6C9") else Color.TRANSPARENT)
        holder.itemView.setOnClickListener {
            if (id in chosen) {
                chosen.remove(id)
                listener.click(id, 0, position)
            } else {
                // Any type other than "MCQ", including null, drops earlier picks so only one
                // option stays chosen. The listener gets no 0 event for an option dropped this
                // way.
                if (questionType != "MCQ") chosen.clear()
                chosen.add(id)
                listener.click(id, 1, position)
            }
            // All rows are redrawn, because a single-choice tap can remove the highlight from a
            // different row.
            notifyDataSetChanged()
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val option_web: WebView = view.findViewById(R.id.wbPreviewOpt)
        val wbMathOpt: MathView = view.findViewById(R.id.wbMathOpt)
        val fmPreviewOption: FrameLayout = view.findViewById(R.id.fmPreviewOption)
    }
}
