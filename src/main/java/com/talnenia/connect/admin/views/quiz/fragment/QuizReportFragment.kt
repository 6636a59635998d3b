/*
 * Displays one student's quiz report, showing the name and total marks. The report arrives as a
 * Serializable argument that newInstance stores and onCreate reads back.
 */
package com.talnenia.connect.admin.views.quiz.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.model.quiz.RespQuizReportItem
import com.talnenia.connect.utils.TextUtils

class QuizReportFragment : Fragment() {

    private var quizReport:RespQuizReportItem?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // When arguments exist they must hold "report", because the cast to the non-null type
            // fails on a missing entry.
            quizReport = it.getSerializable("report") as RespQuizReportItem
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_quiz_report, container, false)
    }

    /** The student's name and total marks (18.0 reads "18 marks"). */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(ViewIds.tvQuizReportName).text = quizReport?.name
        view.findViewById<TextView>(ViewIds.tvQuizReportMarks).text =
            "${TextUtils.removeTrailingZerosAfterDecimal(quizReport?.totalMarks ?: 0.0)} marks"
    }

    companion object {
        @JvmStatic
        fun newInstance(report: RespQuizReportItem) =
            QuizReportFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("report",report)
                }
            }
    }
}
