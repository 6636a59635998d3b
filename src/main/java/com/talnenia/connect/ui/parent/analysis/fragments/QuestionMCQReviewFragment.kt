/*
 * Shows the review of one answered multiple-choice question: its number, the marks given, the
 * question body, the options and the solution. newInstance packs the question, its number and a
 * last-element flag into the arguments. onViewCreated reads them back, styles the marks, picks a
 * MathView or a plain WebView for the body and the solution, and feeds the option adapter all
 * options, the ids marked correct and the ids in the responses. Taps on the question or solution
 * areas open ZoomWebViewActivity with the raw text. The arguments must be set before the view is
 * created, because onViewCreated dereferences them with !!.
 */
package com.talnenia.connect.ui.parent.analysis.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.customviews.BoldTextView
import com.talnenia.connect.data.model.analysis.QuestionS
import com.talnenia.connect.ui.parent.adapter.QuestionMCQReviewAdapter
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.zoomwebview.ZoomWebViewActivity
import katex.hourglass.`in`.mathlib.MathView
import org.koin.android.ext.android.inject

class QuestionMCQReviewFragment : Fragment() {

    private val utils: Utils by inject()
    private val detectHtml: DetectHtml by inject()
    /**
     * This is the same key that newInstance stores the question under, and the two must stay equal
     * for the lookup in onViewCreated to find it.
     */
    private val questionKey = QuestionMCQReviewFragment.QUESTION
    /**
     * Set in onViewCreated; reading it before then throws, as with any unset lateinit.
     */
    private lateinit var questionData: QuestionS

    companion object {

        private const val QUESTION = "question_key"

        fun newInstance(
            describable: QuestionS, position: Int, lastElement: Boolean
        ): QuestionMCQReviewFragment {
            val fragment = QuestionMCQReviewFragment()
            val args = Bundle()
            // putSerializable requires QuestionS to implement Serializable, and arguments survive
            // fragment recreation, which is why the data is passed here and not through a
            // constructor.
            args.putSerializable(QUESTION, describable)
            // Shown unchanged as the question number label; no offset is added.
            args.putInt("no", position)
            args.putBoolean("last_element", lastElement)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_question_mcq_review, container, false)


    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the fragment was created without arguments or without a question under this
        // key.
        questionData = arguments!!.getSerializable(questionKey) as QuestionS

        requireView().findViewById<TextView>(ViewIds.tv_queNo).text =
            arguments!!.getInt("no").toString()

        // The colour of the marks label depends only on isCorrect, not on the marks value.
        if (questionData.isCorrect) {
            requireView().findViewById<BoldTextView>(ViewIds.marks_awarded)
                .setTextColor(Color.parseColor("#44f0a0"))
        } else {
            requireView().findViewById<BoldTextView>(ViewIds.marks_awarded)
                .setTextColor(Color.parseColor("#ff7e62"))
        }

        // Only values above 1 get a "+" sign: marks 2.0 shows "+2.0", while 1.0 shows "1.0" and
        // -0.5 shows "-0.5".
        if (questionData.marks > 1F) {
            requireView().findViewById<BoldTextView>(ViewIds.marks_awarded).text =
                "+" + questionData.marks
        } else {
            requireView().findViewById<BoldTextView>(ViewIds.marks_awarded).text =
                questionData.marks.toString()
        }

        val correctList: ArrayList<String> = arrayListOf()

        // Font size and JavaScript are set before any display text is given to this view further
        // down.
        requireView().findViewById<MathView>(ViewIds.question_html).settings.defaultFontSize = 17
        requireView().findViewById<MathView>(ViewIds.question_html).settings.javaScriptEnabled = true
        requireView().findViewById<MathView>(ViewIds.question_html)
            .setWebViewClient(object : WebViewClient() {})
        requireView().findViewById<LinearLayout>(ViewIds.tvTapQue).setOnClickListener {
            // Passes the raw body, not the wrapped HTML used for the inline WebView, along with
            // the isLatex flag.
            startActivity(
                Intent(
                    context, ZoomWebViewActivity::class.java
                ).putExtra("web view zoom", questionData.body)
                    .putExtra("isLatex", questionData.isLatex)
            )
        }
        requireView().findViewById<LinearLayout>(ViewIds.tvTapSolution).setOnClickListener {
            startActivity(
                Intent(
                    context, ZoomWebViewActivity::class.java
                ).putExtra("web view zoom", questionData.solution)
                    .putExtra("isLatex", questionData.isLatex)
            )
        }

        // map is used only for its side effect, and correctList ends up holding the ids of every
        // option flagged correct, in option order.
        questionData.options.map {
            if (it.correct) {
                correctList.add(it.id)
            }
        }

        val selectedList: ArrayList<String> = arrayListOf()
        // A null responses list leaves selectedList empty rather than failing.
        questionData.responses?.map {
            selectedList.add(it)
        }
        // isLatex!! throws when the flag is null, and the same flag decides which view shows both
        // the body and the solution.
        val mcqReviewAdapter =
            QuestionMCQReviewAdapter(requireContext(), detectHtml, utils, questionData.isLatex!!)
        requireView().findViewById<RecyclerView>(ViewIds.mcqReviewRecyclerView).apply {
            adapter = mcqReviewAdapter
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        }

        // isLatex alone picks the view. With it, the MathView gets the body as is in both
        // branches. Without it, the WebView gets the body as is when it already looks like HTML,
        // or wrapped by utils.getHtmlString otherwise.
        if (detectHtml.isHtml(questionData.body)) {
            if (questionData.isLatex!!) {
                requireView().findViewById<MathView>(ViewIds.question_html).setDisplayText(questionData.body)
                requireView().findViewById<MathView>(ViewIds.question_html).visibility = View.VISIBLE
            } else {
                requireView().findViewById<WebView>(ViewIds.wv_question_html).visibility = View.VISIBLE
                // A null base URL makes the WebView use about:blank as the page origin.
                requireView().findViewById<WebView>(ViewIds.wv_question_html).loadDataWithBaseURL(
                    null, questionData.body, "text/html", null,
                    null
                )
                requireView().findViewById<WebView>(ViewIds.wv_question_html).settings.javaScriptEnabled = true
            }
        } else {
            if (questionData.isLatex!!) {
                requireView().findViewById<MathView>(ViewIds.question_html).setDisplayText(questionData.body)
                requireView().findViewById<MathView>(ViewIds.question_html).visibility = View.VISIBLE
            } else {
                requireView().findViewById<WebView>(ViewIds.wv_question_html).visibility = View.VISIBLE
                requireView().findViewById<WebView>(ViewIds.wv_question_html).loadDataWithBaseURL(
                    null, utils.getHtmlString(questionData.body), "text/html",
                    null,
                    null
                )
                requireView().findViewById<WebView>(ViewIds.wv_question_html).settings.javaScriptEnabled = true
            }
        }

        // The adapter is attached before its data is set, and these three calls hand it all
        // options, then the ids flagged correct, then the ids the user chose.
        mcqReviewAdapter.setOptions(questionData.options)
        mcqReviewAdapter.setRightAnswers(correctList)
        mcqReviewAdapter.setUserSelectedAnswers(selectedList)

        // This makes the same choice as for the body: isLatex picks the MathView or the WebView,
        // and only non-HTML text shown in the WebView is wrapped first.
        if (detectHtml.isHtml(questionData.solution)) {
            if (questionData.isLatex!!) {
                requireView().findViewById<MathView>(ViewIds.load_answer_latex).setDisplayText(questionData.solution)
                requireView().findViewById<MathView>(ViewIds.load_answer_latex).visibility = View.VISIBLE
            } else {
                requireView().findViewById<WebView>(ViewIds.load_answer).visibility = View.VISIBLE
                requireView().findViewById<WebView>(ViewIds.load_answer).loadDataWithBaseURL(
                    null, questionData.solution, "text/html", null,
                    null
                )
                requireView().findViewById<WebView>(ViewIds.load_answer).settings.javaScriptEnabled = true
            }
        } else {
            if (questionData.isLatex!!) {
                requireView().findViewById<MathView>(ViewIds.load_answer_latex).setDisplayText(questionData.solution)
                requireView().findViewById<MathView>(ViewIds.load_answer_latex).visibility = View.VISIBLE
            } else {
                requireView().findViewById<WebView>(ViewIds.load_answer).visibility = View.VISIBLE
                requireView().findViewById<WebView>(ViewIds.load_answer).loadDataWithBaseURL(
                    null, utils.getHtmlString(questionData.solution), "text/html",
                    null,
                    null
                )
                requireView().findViewById<WebView>(ViewIds.load_answer).settings.javaScriptEnabled = true            }
        }

        requireView().findViewById<MathView>(ViewIds.load_answer_latex).setDisplayText(questionData.solution)

        // Swallow all touches on the outer container
        requireView().findViewById<LinearLayout>(ViewIds.outer).setOnTouchListener { _, _ ->
            return@setOnTouchListener true
        }
    }

    private fun setViewBackgroundWithoutResettingPadding(v: View, backgroundResId: Int) {
        val paddingBottom = v.paddingBottom
        val paddingLeft = v.paddingLeft
        val paddingRight = v.paddingRight
        val paddingTop = v.paddingTop

        v.setBackgroundResource(backgroundResId)
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }
}
