/*
 * Fills one row per quiz section with its name, marks as obtained over total, and the correct,
 * incorrect and unattempted counts. Each count is shown over the section's question total, which
 * is computed as the sum of those three counts rather than read from a field. The adapter holds
 * the list it was given and never changes it.
 */
package com.talnenia.connect.quizrevamp.analysis.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.textview.MaterialTextView
import com.talnenia.connect.quizrevamp.model.analysis.Sections

class TypeWiseAnalysisAdapter(val context: Context, val sectionsList: ArrayList<Sections?>)
    : RecyclerView.Adapter<TypeWiseAnalysisAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.type_wise_analysis_adapter, parent, false)
        return ViewHolder(view)
    }

    /**
     * One row per entry, including null entries, which then throw when bound.
     */
    override fun getItemCount(): Int = sectionsList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A null section entry throws here before the count lines run.
        holder.tvSectionName.setText(sectionsList[position]!!.name)
        holder.tvMarksScored.setText("${sectionsList[position]?.marksObtained}/${sectionsList[position]?.totalMarks}")
        // Example: correct 6, incorrect 3, unattempted 1 gives a total of 10, so the three rows
        // read 6/10, 3/10 and 1/10; any null count throws on the non-null assertion.
        holder.tvCorrect.setText("${sectionsList[position]?.correctCount}/${sectionsList[position]?.correctCount!!+sectionsList[position]?.incorrectCount!!+sectionsList[position]?.unattemptedCount!!}")
        holder.tvInCorrect.setText("${sectionsList[position]?.incorrectCount}/${sectionsList[position]?.correctCount!!+sectionsList[position]?.incorrectCount!!+sectionsList[position]?.unattemptedCount!!}")
        holder.tvUnAttempted.setText("${sectionsList[position]?.unattemptedCount}/${sectionsList[position]?.correctCount!!+sectionsList[position]?.incorrectCount!!+sectionsList[position]?.unattemptedCount!!}")

    }

    /**
     * Looks up the five text views once per inflated row so binding reuses them.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvMarksScored =
            itemView.findViewById<MaterialTextView>(ViewIds.tvMarksScored)
        val tvCorrect =
            itemView.findViewById<MaterialTextView>(ViewIds.tvCorrect)
        val tvInCorrect =
            itemView.findViewById<MaterialTextView>(ViewIds.tvInCorrect)
        val tvUnAttempted =
            itemView.findViewById<MaterialTextView>(ViewIds.tvUnAttempted)
        val tvSectionName =
            itemView.findViewById<MaterialTextView>(ViewIds.tvSectionName)
    }
}
