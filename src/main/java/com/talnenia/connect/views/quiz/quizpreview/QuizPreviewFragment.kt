/*
 * A bottom-sheet dialog that previews a quiz one question at a time. newInstance puts the quiz id
 * into the arguments, onCreate reads it, and onViewCreated passes it to the view model. When the
 * questions arrive, the list is refilled and the first question is shown. The next and previous
 * buttons move currentPosition within the list bounds and call previewData. previewData renders
 * the question body in a WebView or a MathView, and shows either a numeric input or an options
 * list for the answer.
 */
package com.talnenia.connect.views.quiz.quizpreview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.deishelon.roundedbottomsheet.RoundedBottomSheetDialogFragment
import com.google.android.material.textview.MaterialTextView
import com.talnenia.connect.model.quiz.Data
import com.talnenia.connect.quizrevamp.model.preview.OptionsItem
import com.talnenia.connect.quizrevamp.model.preview.QuestionData
import com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel
import com.talnenia.connect.utils.Utils
import katex.hourglass.`in`.mathlib.MathView
import org.koin.android.ext.android.inject

class QuizPreviewFragment : RoundedBottomSheetDialogFragment() {

    var questionsList = arrayListOf<QuestionData>()

    /**
     * Index in questionsList of the question being shown. The buttons keep it between 0 and size -
     * 1.
     */
    var currentPosition = 0

    private var currentQuestion = 0

    private var isQuestionOpened = false

    private val questionNumberList = arrayListOf<String>()

    private var quizid: Long? = null

    private val quizViewModel: QuizViewModel by inject()

    private val utils: Utils by inject()

    private var questionAdapter: QuizMapAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If no arguments were set, quizid stays null.
        arguments?.let {
            quizid = it.getLong(ARG_QUIZ_ID)
        }

    }

    private var quizList: List<Data>? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_quiz_preview, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<ImageView>(ViewIds.btBackButton).setOnClickListener { dismiss() }
        // Needs quizid from onCreate, so the fragment has to be created through newInstance.
        quizViewModel.fetchQuizQuestionsPublicly(quizid!!)
        // Observing with viewLifecycleOwner ties updates to this view's lifetime. Each response
        // replaces the whole list and shows the question at index 0.
        quizViewModel.respQuizQuestionSuccess().observe(viewLifecycleOwner) {
            questionsList.clear()
            for(i in 0 until it.data!!.attemptData!!.size){
                questionsList.add(it.data!!.attemptData!![i])
            }
            previewData(0)

        }

        // The pre-increment updates currentPosition before it is passed on. With 5 questions and
        // position 4, a tap does nothing.
        view.findViewById<TextView>(ViewIds.btNext).setOnClickListener {
            if(currentPosition < questionsList.size - 1)
                previewData(++currentPosition)
        }

        // At index 0 a tap does nothing. Otherwise it steps back one question.
        view.findViewById<TextView>(ViewIds.btPrevious).setOnClickListener {
            if(currentPosition != 0)
                previewData(--currentPosition)
        }

    }

    /**
     * The heading is 1-based, so position 2 shows "Question 3".
     */
    fun previewData(position: Int){
        requireView().findViewById<MaterialTextView>(ViewIds.tvQuestionPosition).text = "Question ${position + 1}"
        // Plain bodies go through utils.getHtmlString into the WebView, and LaTeX bodies go to the
        // MathView. The other view is hidden.
        if(!questionsList[position].isLatex) {
            requireView().findViewById<WebView>(ViewIds.wbQuizQuestion).loadDataWithBaseURL(
                null, utils.getHtmlString(questionsList[position].body!!), "text/html", null, null
            )
            requireView().findViewById<WebView>(ViewIds.wbQuizQuestion).visibility = View.VISIBLE
            requireView().findViewById<MathView>(ViewIds.mvQuizQuestion).visibility = View.GONE
        } else {
            requireView().findViewById<MathView>(ViewIds.mvQuizQuestion).setDisplayText(questionsList[position].body!!)
            requireView().findViewById<WebView>(ViewIds.wbQuizQuestion).visibility = View.GONE
            requireView().findViewById<MathView>(ViewIds.mvQuizQuestion).visibility = View.VISIBLE
        }

        // Only the type "numeric" shows the text input. Any other type shows the options list
        // built from that question's options.
        if (questionsList[position].type == "numeric") {
            requireView().findViewById<EditText>(ViewIds.user_answer).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(ViewIds.rvOptions).visibility = View.GONE
        } else {
            requireView().findViewById<EditText>(ViewIds.user_answer).visibility = View.GONE
            requireView().findViewById<RecyclerView>(ViewIds.rvOptions).visibility = View.VISIBLE
            setOptionsRv(questionsList[position].options, questionsList[position].type!!, questionsList[position].isLatex)
        }


    }

    /**
     * Each call sets a new layout manager and a new QuizOptionAdapter. Moving to another question
     * therefore replaces the whole options list, and the question's isLatex flag decides how its
     * options render.
     */
    fun setOptionsRv(list: List<OptionsItem?>?, type: String, isLatex: Boolean)  {

        requireView().findViewById<RecyclerView>(ViewIds.rvOptions).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(ViewIds.rvOptions).adapter =
            QuizOptionAdapter(context!!, list as List<OptionsItem>, isLatex)
    }


    private fun setQuizData(quiz: Data, view: View) {
    }


    companion object {
        /**
         * The same key is written by newInstance and read by onCreate.
         */
        private const val ARG_QUIZ_ID = "quiz_id"

        @JvmStatic
        fun newInstance(quizId: Long) = QuizPreviewFragment().apply {
            arguments = Bundle().apply {
                putLong(ARG_QUIZ_ID, quizId)
            }
        }
    }
}
