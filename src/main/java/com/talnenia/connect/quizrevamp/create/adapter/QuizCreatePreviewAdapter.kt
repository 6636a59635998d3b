/*
 * Renders the quiz-creation list, where each DataItem is a section header or a question, chosen by
 * the item's type string. Question rows show a one-based number and a body, rendered in a MathView
 * for LaTeX or as HTML in a WebView. Tapping a question row opens CreateQuizPreviewActivity with
 * the item and its position. Deletion is reported through DualEventListeners. Section rows show
 * only the section name and clear every click listener. updateList replaces the contents of the
 * shared list in place and redraws every row.
 */
package com.talnenia.connect.quizrevamp.create.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.textview.MaterialTextView
import com.talnenia.connect.admin.utility.DualEventListeners
import com.talnenia.connect.quizrevamp.create.activity.CreateQuizPreviewActivity
import com.talnenia.connect.quizrevamp.model.preview.DataItem

import java.io.Serializable

import katex.hourglass.`in`.mathlib.MathView

/**
 * The list is the caller's ArrayList, held by reference, and updateList mutates it in place, so
 * the caller sees the same contents.
 */
class QuizCreatePreviewAdapter(
    val context: Context,
    val incoming: Boolean,
    val list: ArrayList<DataItem>,
    val mListener: DualEventListeners,
    val onlyPreview: Boolean
) : RecyclerView.Adapter<QuizCreatePreviewAdapter.VieHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VieHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.quiz_preview_adapter, parent, false)
        return VieHolder(view)
    }

    override fun onBindViewHolder(holder: VieHolder, position: Int) {
        // INVISIBLE keeps the button's space, so every row keeps the same layout. onlyPreview is
        // fixed for the adapter, so every row gets the same state and no reset is needed.
        if (onlyPreview) {
            holder.btDelete.visibility = View.INVISIBLE
        }
        // The type string is compared exactly. Any value other than "question" or "section", null
        // included, falls to the last branch. That branch treats the item as a question and also
        // wires btView.
        if (list?.get(position)?.type.equals("question")) {
            // Numbering comes from the list position, so sections are counted too. With a section
            // at 0 and a question at 1, the question shows "Question 2".
            holder.tvQuestionNo.text = "Question ${position + 1}"

            // isLatex and questionData.body are both force-unwrapped, so a question item must
            // carry both or binding throws.
            if (list[position].isLatex!!) {
                holder.wbQuestion.visibility = View.GONE
                holder.wbMathQuestion.visibility = View.VISIBLE
                holder.wbMathQuestion.setDisplayText(
                    list?.get(position)?.questionData?.body!!
                )
            } else {
                holder.wbQuestion.visibility = View.VISIBLE
                holder.wbMathQuestion.visibility = View.GONE
                // The body is passed through as HTML unchanged, with UTF-8 declared in the MIME
                // type.
                holder.wbQuestion.loadDataWithBaseURL(
                    null,
                    list?.get(position)?.questionData?.body!!,
                    "text/html; charset=UTF-8",
                    null,
                    null
                )
            }

            // Both the whole row and rlPreview open the same preview screen, always with incoming
            // set to false. The item goes as a Serializable extra, so the cast throws if DataItem
            // does not implement Serializable.
            holder.itemView.setOnClickListener {
                val intent = Intent(context, CreateQuizPreviewActivity::class.java).apply {
                    putExtra("questiondetails", list[position] as Serializable)
                    putExtra("position", position)
                    putExtra("incoming", false)
                }
                context.startActivity(intent)
            }
            holder.rlPreview.setOnClickListener {
                val intent = Intent(context, CreateQuizPreviewActivity::class.java).apply {
                    putExtra("questiondetails", list[position] as Serializable)
                    putExtra("position", position)
                    putExtra("incoming", false)
                }
                context.startActivity(intent)
            }
            // The listener gets the bind-time position and a second argument of 1.
            holder.btDelete.setOnClickListener {
                mListener.click(position, 1)
            }
        } else if (list?.get(position)?.type.equals("section")) {
            // Rows are recycled, so a holder last bound as a question could still open the preview
            // or delete on tap. Clearing every listener and hiding the MathView stops that.
            // sectionData.name is force-unwrapped, so it must be set.
            holder.tvQuestionNo.text = ""
            holder.wbQuestion.visibility = View.VISIBLE
            holder.wbMathQuestion.visibility = View.GONE
            holder.itemView.setOnClickListener(null)
            holder.rlPreview.setOnClickListener(null)
            holder.btDelete.setOnClickListener(null)
            holder.btView.setOnClickListener(null)
            holder.wbQuestion.loadDataWithBaseURL(
                null,
                list?.get(position)?.sectionData?.name!!,
                "text/html; charset=UTF-8",
                null,
                null
            )
        } else {
            // This branch matches the question branch, plus btView, which opens the same preview
            // screen.
            holder.tvQuestionNo.text = "Question ${position + 1}"

            if (list[position].isLatex!!) {
                holder.wbQuestion.visibility = View.GONE
                holder.wbMathQuestion.visibility = View.VISIBLE
                holder.wbMathQuestion.setDisplayText(
                    list?.get(position)?.questionData?.body!!
                )
            } else {
                holder.wbQuestion.visibility = View.VISIBLE
                holder.wbMathQuestion.visibility = View.GONE
                holder.wbQuestion.loadDataWithBaseURL(
                    null,
                    list?.get(position)?.questionData?.body!!,
                    "text/html; charset=UTF-8",
                    null,
                    null
                )
            }
            holder.itemView.setOnClickListener {
                val intent = Intent(context, CreateQuizPreviewActivity::class.java).apply {
                    putExtra("questiondetails", list[position] as Serializable)
                    putExtra("position", position)
                    putExtra("incoming", false)
                }
                context.startActivity(intent)
            }
            holder.rlPreview.setOnClickListener {
                val intent = Intent(context, CreateQuizPreviewActivity::class.java).apply {
                    putExtra("questiondetails", list[position] as Serializable)
                    putExtra("position", position)
                    putExtra("incoming", false)
                }
                context.startActivity(intent)
            }
            holder.btDelete.setOnClickListener {
                mListener.click(position, 1)
            }
            holder.btView.setOnClickListener {
                val intent = Intent(context, CreateQuizPreviewActivity::class.java).apply {
                    putExtra("questiondetails", list[position] as Serializable)
                    putExtra("position", position)
                    putExtra("incoming", false)
                }
                context.startActivity(intent)
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateList(newList: ArrayList<DataItem>) {
        // The copy is taken before clearing. If newList were the adapter's own list, list.clear()
        // would empty it too, and addAll would then add nothing.
        val items = ArrayList(newList)
        list.clear()
        list.addAll(items)
        // The change is not diffed, so every visible row rebinds.
        notifyDataSetChanged()
    }

    /**
     * The count covers sections and questions alike.
     */
    override fun getItemCount(): Int = list?.size!!

    class VieHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvQuestionNo: TextView
        val tvTags: com.google.android.material.textview.MaterialTextView
        val wbQuestion: WebView
        val btDelete: ImageView
        val rlPreview: RelativeLayout
        val btView: ImageView
        val wbMathQuestion: MathView

        /**
         * Each view is looked up once per holder, so binding does no lookups. The inflated layout
         * must contain all seven ids.
         */
        init {
            tvQuestionNo = itemView.findViewById(ViewIds.tvQuestionNo)
            wbQuestion = itemView.findViewById(ViewIds.wbQuestion)
            btDelete = itemView.findViewById(ViewIds.btDelete)
            btView = itemView.findViewById(ViewIds.btView)
            rlPreview = itemView.findViewById(ViewIds.rlPreview)
            tvTags = itemView.findViewById(ViewIds.tvTags)
            wbMathQuestion = itemView.findViewById(ViewIds.wbMathQuestion)
        }
    }
}
