/*
 * Shows one already-answered numeric question for review. newInstance packs the question and its
 * display number into the arguments, and onViewCreated reads them back to fill the layout. The
 * question body and its solution are each shown in one of two views, a MathView or a WebView,
 * chosen by the isLatex flag. Text that detectHtml does not see as HTML is first wrapped by
 * utils.getHtmlString. The attempted answer sits in a read-only EditText, and tapping the question
 * number shows a status looked up from the DAO.
 */
package com.talnenia.connect.ui.parent.analysis.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import butterknife.ButterKnife
import com.chirm.connect.R
import com.connect.talnenia.R as ViewIds
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.analysis.QuestionS
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import katex.hourglass.`in`.mathlib.MathView
import org.koin.android.ext.android.inject

class QuestionNUMERICReviewFragment : Fragment() {

    /**
     * Holds the same string as QUESTION, so onViewCreated reads back the entry that newInstance
     * wrote.
     */
    private val questionKey = "question_key"
    /**
     * Assigned in onViewCreated from the arguments. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var question_data: QuestionS
    private val utils: Utils by inject()
    private val detectHtml: DetectHtml by inject()
    private val applicationDao: ApplicationDao by inject()

    companion object {
        private const val QUESTION = "question_key"
        // Stores the question as a Serializable, the position under "no" and lastElement under
        // "last_element". The fragment needs these arguments for onViewCreated to work, so it must
        // be built through this method.
        fun newInstance(
            describable: QuestionS,
            position: Int,
            lastElement: Boolean
        ): QuestionNUMERICReviewFragment {
            val fragment = QuestionNUMERICReviewFragment()
            val bundle = Bundle()
            bundle.putSerializable(QUESTION, describable)
            bundle.putInt("no", position)
            bundle.putBoolean("last_element", lastElement)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view= inflater.inflate(R.layout.fragment_question_numeric_review, container, false)
        // Binds any ButterKnife-annotated members of this fragment to views in the newly inflated
        // layout.
        ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        @SuppressLint("CutPasteId") val queNo: RegularTextView = requireView().findViewById(ViewIds.id.tv_queNo)
        // Throws a NullPointerException if the fragment was created without the arguments that
        // newInstance sets.
        val queC = arguments!!
        question_data = queC.getSerializable(questionKey) as QuestionS
        // The position is shown unchanged, with no offset: a position of 3 shows "3".
        queC.getInt("no").toString().also { queNo.text = it }

        requireView().findViewById<EditText>(ViewIds.id.user_answer).typeface = utils.getRegularFont()

        requireView().findViewById<RegularTextView>(ViewIds.id.tv_queNo).setOnClickListener {
            // Looks up the stored status by question id. When the DAO returns null, the tap does
            // nothing.
            val status = applicationDao.getQuestionStatusById(question_data.id)
            if (status != null) {
                utils.showMessage(status.optionValue)
            }
        }

        requireView().findViewById<RegularTextView>(ViewIds.id.solution_textView).isVisible = true

        // There are four cases. HTML text goes in unchanged, while plain text is first passed
        // through utils.getHtmlString. Then isLatex picks the MathView or the WebView. For
        // example, a plain-text solution with isLatex false is wrapped and loaded into
        // load_answer. isLatex must not be null, or the !! operator throws.
        if (detectHtml.isHtml(question_data.solution)) {
            if(question_data.isLatex!!){
                requireView().findViewById<MathView>(ViewIds.id.wbMathLoadAnswer).setDisplayText(question_data.solution)
                requireView().findViewById<MathView>(ViewIds.id.wbMathLoadAnswer).isVisible = true
            }else {
                // The MIME type names UTF-8 explicitly so that non-ASCII characters in the
                // solution decode correctly. No base URL or history URL is given.
                requireView().findViewById<WebView>(ViewIds.id.load_answer)
                    .loadDataWithBaseURL(
                        null,
                        question_data.solution,
                        "text/html; charset=UTF-8",
                        null,
                        null
                    )
                requireView().findViewById<WebView>(ViewIds.id.load_answer).isVisible = true
            }
        } else {
            if(question_data.isLatex!!){
                requireView().findViewById<MathView>(ViewIds.id.wbMathLoadAnswer).setDisplayText(utils.getHtmlString(question_data.solution))
                requireView().findViewById<MathView>(ViewIds.id.wbMathLoadAnswer).isVisible = true
            }else {
                requireView().findViewById<WebView>(ViewIds.id.load_answer)
                    .loadDataWithBaseURL(
                        null, utils.getHtmlString(
                            question_data.solution
                        ), "text/html; charset=UTF-8", null, null
                    )
                requireView().findViewById<WebView>(ViewIds.id.load_answer).isVisible = true
            }

        }

        // toString is applied to the stored attempted answer, and the result is placed in the
        // field as editable text.
        requireView().findViewById<EditText>(ViewIds.id.user_answer)
            .setText(question_data.attmptedAnswer.toString(), TextView.BufferType.EDITABLE)
        // Clearing the key listener stops typing from changing the answer, so the field only
        // displays it.
        requireView().findViewById<EditText>(ViewIds.id.user_answer).keyListener = null

        // Makes the same four-way choice as the solution above, but targets the question views
        // wbMathQue and question_html.
        if (detectHtml.isHtml(question_data.body)) {
            if (question_data.isLatex!!) {
                requireView().findViewById<MathView>(ViewIds.id.wbMathQue).setDisplayText(question_data.body)
                requireView().findViewById<MathView>(ViewIds.id.wbMathQue).isVisible = true
            } else {
                requireView().findViewById<WebView>(ViewIds.id.question_html)
                    .loadDataWithBaseURL(
                        null, question_data.body, "text/html; charset=UTF-8", null, null
                    )
                requireView().findViewById<WebView>(ViewIds.id.question_html).isVisible = true
            }
        } else {
            if (question_data.isLatex!!) {
                requireView().findViewById<MathView>(ViewIds.id.wbMathQue).setDisplayText(utils.getHtmlString(question_data.body))
                requireView().findViewById<MathView>(ViewIds.id.wbMathQue).isVisible = true
            } else {
                requireView().findViewById<WebView>(ViewIds.id.question_html)
                    .loadDataWithBaseURL(
                        null, utils.getHtmlString(question_data.body), "text/html; charset=UTF-8", null, null
                    )
                requireView().findViewById<WebView>(ViewIds.id.question_html).isVisible = true
            }
        }
    }
}
