/*
 * Shows a passage question for review, with its sub-questions listed beneath it. newInstance
 * stores the question and its display number in the arguments, and onViewCreated reads them back.
 * The passage body always goes into a MathView, and the sub-questions are handed to
 * PassageQuestionAdapter in a RecyclerView.
 */
package com.talnenia.connect.ui.parent.analysis.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R as ViewIds
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.analysis.QuestionS
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import katex.hourglass.`in`.mathlib.MathView
import org.koin.android.ext.android.inject

class QuestionPASSAGEReviewFragment : Fragment() {

    private val questionKey = "question_key"
    /**
     * Assigned in onViewCreated from the arguments, before the body and the list are filled.
     */
    private lateinit var question_data: QuestionS
    private val utils: Utils by inject()
    private val detectHtml: DetectHtml by inject()

    companion object {
        private const val QUESTION = "question_key"
        fun newInstance(
            describable: QuestionS,
            position: Int,
            lastElement: Boolean
        ): QuestionPASSAGEReviewFragment {
            val fragment = QuestionPASSAGEReviewFragment()
            val bundle = Bundle()
            bundle.putSerializable(QUESTION, describable)
            bundle.putInt("no", position)
            bundle.putBoolean("last_element", lastElement)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val questionIdList = mutableListOf<String>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_question_passage_review, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        @SuppressLint("CutPasteId") val queNo: RegularTextView = requireView().findViewById(ViewIds.id.tv_queNo)
        // Throws a NullPointerException if the fragment was not created through newInstance.
        val queC = arguments!!
        question_data = queC.getSerializable(questionKey) as QuestionS
        queC.getInt("no").toString().also { queNo.text = it }

        // Unlike the numeric review, the body ignores isLatex and always goes to the MathView.
        // Plain text is wrapped by getHtmlString first.
        if (detectHtml.isHtml(question_data.body)) {
            requireView().findViewById<MathView>(ViewIds.id.wbMathLoadAnswer).setDisplayText(question_data.body)
        } else {
            requireView().findViewById<MathView>(ViewIds.id.wbMathLoadAnswer).setDisplayText(utils.getHtmlString(question_data.body))
        }

        // A LinearLayoutManager lays the sub-questions out as a single vertical list by default.
        requireView().findViewById<RecyclerView>(ViewIds.id.rvPassageOptions)
            .layoutManager =
            LinearLayoutManager(context)
        // Without a context the adapter stays null and the list shows nothing. Otherwise the
        // adapter receives every entry of question_data.questions.
        requireView().findViewById<RecyclerView>(ViewIds.id.rvPassageOptions)
            .adapter = if (context != null) PassageQuestionAdapter(
                    context!!,
                    question_data.questions
                ) else null
    }
}
