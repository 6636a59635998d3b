/*
 * Shows per-subject quiz results as rows with no click handling. onBindViewHolder passes the item
 * at the row index to SubjectVH.bindView, which writes the subject name, score, time taken and
 * answer counts into one item_quiz_subject_analysis layout.
 */
package com.talnenia.connect.admin.views.parent.reports.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.parent.RespFetchQuizSubjectAnalysis
import com.talnenia.connect.utils.TextUtils
import com.talnenia.connect.utils.TimeUtility

class QuizSubjectAnalysisAdapter(
    private val list: List<RespFetchQuizSubjectAnalysis>,
) : RecyclerView.Adapter<QuizSubjectAnalysisAdapter.SubjectVH>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_quiz_subject_analysis, parent, false)
        return SubjectVH(view)
    }

    override fun onBindViewHolder(holder: SubjectVH, pos: Int) {
        holder.bindView(list[pos])
    }

    override fun getItemCount(): Int = list.size

    inner class SubjectVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(subject: RespFetchQuizSubjectAnalysis) {
            itemView.findViewById<TextView>(ViewIds.tvSubjectName).text = subject.subject
            // The score is marks over totalQuizMarks. Each is taken as 0.0 when null and trimmed
            // by TextUtils.removeTrailingZerosAfterDecimal before the two are joined with "/".
            itemView.findViewById<TextView>(ViewIds.tvScore).text = "${TextUtils.removeTrailingZerosAfterDecimal(subject.marks ?: 0.0)}/${TextUtils.removeTrailingZerosAfterDecimal(subject.totalQuizMarks ?: 0.0)}"
            // A null time becomes 0 before TimeUtility.getMinSec formats it.
            itemView.findViewById<TextView>(ViewIds.tvTimeTaken).text = TimeUtility.getMinSec(subject.time ?: 0)
            // These counts have no null fallback, so Kotlin string templating renders a null field
            // as the text "null", for example "null/10".
            itemView.findViewById<TextView>(ViewIds.tvCorrectAnswers).text = "${subject.correct}/${subject.totalQuestion}"
            itemView.findViewById<TextView>(ViewIds.tvIncorrectAnswers).text = "${subject.incorrect}/${subject.totalQuestion}"
            itemView.findViewById<TextView>(ViewIds.tvUnattemptedQuestions).text = "${subject.unattempted}"

        }
    }
}
