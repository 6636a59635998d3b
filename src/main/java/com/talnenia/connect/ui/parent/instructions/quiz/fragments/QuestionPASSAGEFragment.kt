/*
 * Shows one reading passage with up to four multiple-choice sub-questions, each with up to four
 * options, all rendered in WebViews, and records each tap as an answer. newInstance packs the
 * passage, its display number, a last-page flag and two lists into the arguments. onViewCreated
 * unpacks them, restores earlier choices from the local DAO, loads the HTML through
 * setUpOptionsText and wires sixteen row listeners. Each tap highlights its row through a
 * setqNoptionM helper and calls prepResponse, which sends the answer to the server, stores it
 * locally and recomputes the passage's own answered status. A one-second RxJava ticker started in
 * setMenuVisibility feeds timeTaken, which prepResponse reports and then resets.
 */
package com.talnenia.connect.ui.parent.instructions.quiz.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.chirm.connect.R
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.orhanobut.hawk.Hawk
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.quiz.Option
import com.talnenia.connect.data.model.quiz.Question
import com.talnenia.connect.data.model.quiz.QuizUserResponse
import com.talnenia.connect.model.RespResumeQuiz
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.ui.parent.instructions.quiz.QuizActivity
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.NextQueEvent
import com.talnenia.connect.utils.events.PreviousQueEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import java.util.concurrent.TimeUnit

/**
 * All input arrives through the fragment arguments, so instances should be built with newInstance,
 * which leaves the no-argument constructor for the framework to use on recreation.
 */
class QuestionPASSAGEFragment : Fragment() {

    companion object {

        /**
         * Bundle key for the serialized Question; onViewCreated reads the entry back with a
         * property holding the same string.
         */
        private const val QUESTION =
            "question_key"

        /**
         * Places every input in the arguments bundle so it survives fragment recreation. The keys
         * "no", "last_element", "option_list" and "answered_list" are plain literals read back in
         * onViewCreated, so renaming one here needs the same change there. respList and
         * attemptedQuestionList go in as Serializable ArrayLists and come back through unchecked
         * casts.
         */
        fun newInstance(
            describable: Question,
            position: Int,
            lastElement: Boolean,
            respList: ArrayList<RespResumeQuiz>,
            attemptedQuestionList: ArrayList<String>
        ): QuestionPASSAGEFragment {
            val questionFragment = QuestionPASSAGEFragment()
            val bundle = Bundle()
            bundle.putSerializable(QUESTION, describable)
            bundle.putInt("no", position)
            bundle.putBoolean("last_element", lastElement)
            bundle.putSerializable("option_list", respList)
            bundle.putSerializable("answered_list", attemptedQuestionList)
            questionFragment.arguments = bundle
            return questionFragment
        }
    }

    /**
     * Holds the same text as the companion constant, so the lookup in onViewCreated finds the
     * entry that newInstance wrote.
     */
    private val QUESTION = "question_key"

    private val utils: Utils by inject()

    /**
     * Seconds counted for the current answer. setMenuVisibility's ticker adds one per second, and
     * prepResponse sends the value and then sets it to zero. Because it starts at 1 rather than 0,
     * the first answer reports one more than the ticks elapsed, while later answers report only
     * the ticks since the previous answer.
     */
    private var timeTaken = 1

    /**
     * The passage, set from arguments at the top of onViewCreated. Every listener and prepResponse
     * read it, so none of them may run before that assignment.
     */
    private lateinit var questionData: Question
    private val detectHtml: DetectHtml by inject()

    private val quizFetchViewModel: QuizFetchViewModel by inject()

    /**
     * Request body for the most recent answer; prepResponse replaces it with a new map on each
     * call.
     */
    private lateinit var map: HashMap<String, Any>

    /**
     * Sub-question ids in display order, rebuilt by setUpOptionsText and saved to Hawk under the
     * passage id.
     */
    private val questionIdList: ArrayList<String> = ArrayList()

    /**
     * Assigned from the "option_list" argument in onViewCreated; as a lateinit property, reading
     * it earlier throws.
     */
    lateinit var responselist: ArrayList<RespResumeQuiz>

    /**
     * Assigned from the "answered_list" argument in onViewCreated; also lateinit.
     */
    lateinit var attemptedQuestionsList: List<String>

    /**
     * Local answer-status store. prepResponse writes answers and passage status here, and
     * onViewCreated reads them back to restore highlights.
     */
    private val applicationDao: ApplicationDao by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_question_passage, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come first, because the restore loop, setUpOptionsText and all listeners read
        // questionData.
        questionData =
            requireArguments().getSerializable(QUESTION) as Question

        // Shows the position passed to newInstance; the same value hides the previous button below
        // when it is 1.
        requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.tv_queNo).text =
            requireArguments().getInt("no").toString()
        requireView().findViewById<Button>(com.connect.talnenia.R.id.que_next).typeface = utils.regularFont

        requireView().findViewById<Button>(com.connect.talnenia.R.id.que_prev).typeface = utils.regularFont
        // Unchecked cast: the entry must be the ArrayList stored by newInstance, or a
        // ClassCastException is thrown here.
        responselist = requireArguments().getSerializable("option_list") as ArrayList<RespResumeQuiz>

        attemptedQuestionsList = requireArguments().getSerializable("answered_list") as ArrayList<String>

        // Writes this passage's id and type into static fields on QuizActivity. Each passage
        // fragment overwrites them in onViewCreated, so they hold the values of whichever fragment
        // created its view last.
        QuizActivity.flagQuestionId = questionData.id
        QuizActivity.flagQuestionType = questionData.questionType

        // Only the label changes on the last page; the click still posts the same NextQueEvent as
        // on other pages.
        if (requireArguments().getBoolean("last_element")) {
            requireView().findViewById<Button>(com.connect.talnenia.R.id.que_next).text = "Finish"
        }

        // The page change itself is left to whatever subscribes to NextQueEvent on the default
        // EventBus.
        requireView().findViewById<Button>(com.connect.talnenia.R.id.que_next).setOnClickListener {
            EventBus.getDefault().post(NextQueEvent())

            // dispose, unlike the clear in setMenuVisibility, is permanent. A disposed
            // CompositeDisposable disposes anything added later at once, so the ticker stays
            // stopped for this instance even if the page becomes visible again.
            if (!compositeDisposable.isDisposed) {
                compositeDisposable.dispose()
            }

        }

        // Position 1 is the first page, so there is no earlier page to go back to.
        if (requireArguments().getInt("no") == 1) {
            requireView().findViewById<Button>(com.connect.talnenia.R.id.que_prev).visibility = View.GONE
        }

        // Displays the passage's questionType string exactly as received.
        requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.question_type).run {
            text = questionData.questionType
        }

        // Only posts an event; the ticker keeps running until setMenuVisibility or onDestroy
        // clears it.
        requireView().findViewById<Button>(com.connect.talnenia.R.id.que_prev).setOnClickListener {
            EventBus.getDefault().post(PreviousQueEvent())
        }

        // Restore the options already chosen for the passage's sub-questions
        val questionIDArrayList: List<String>? = Hawk.get(questionData.id)

        // The list exists only if setUpOptionsText already stored it under this passage id on an
        // earlier run, since that call happens further down. On a first display, nothing is
        // restored.
        if (questionIDArrayList != null) {
            // Only the stored list's size is used. Sub-question ids are taken again from
            // questionData.questions by index, so the stored count must not exceed the current
            // number of sub-questions.
            for (i in 0 until questionIDArrayList.size) {
                val optionsList: List<Option> =
                    questionData.questions[i].options

                // Each branch highlights the row of sub-question i whose option id equals the
                // optionId saved in the DAO. For example, if the saved id matches options[2] of
                // the second sub-question, indexOfFirst gives 2 and setq2option3 runs. No match
                // gives -1, which no branch takes, so nothing is highlighted. Indexes above 3 have
                // no branch.
                when (i) {
                    0 -> {
                        // repeat performs the same lookup optionsList.size times; every pass finds
                        // the same index and applies the same backgrounds, so the result equals a
                        // single pass.
                        repeat(optionsList.size) {
                            // The !! requires a DAO status row for this sub-question id; if the
                            // row is missing, a NullPointerException is thrown here.
                            val responseTaken = applicationDao
                                .getQuestionStatusById(questionData.questions[0].id)!!.optionId
                            when (optionsList.indexOfFirst { it.id == responseTaken }) {
                                0 -> {
                                    setq1option1()
                                }
                                1 -> {

                                    setq1option2()

                                }
                                2 -> {

                                    setq1option3()

                                }
                                3 -> {

                                    setq1option4()

                                }
                            }
                        }
                    }
                    1 -> {
                        repeat(optionsList.size) {
                            val responseTaken = applicationDao
                                .getQuestionStatusById(questionData.questions[1].id)!!.optionId
                            when (optionsList.indexOfFirst { it.id == responseTaken }) {
                                0 -> {

                                    setq2option1()

                                }
                                1 -> {

                                    setq2option2()

                                }
                                2 -> {

                                    setq2option3()

                                }
                                3 -> {

                                    setq2option4()

                                }
                            }
                        }
                    }
                    2 -> {
                        repeat(optionsList.size) {
                            val responseTaken = applicationDao
                                .getQuestionStatusById(questionData.questions[2].id)!!.optionId
                            when (optionsList.indexOfFirst { it.id == responseTaken }) {
                                0 -> {

                                    setq3option1()

                                }
                                1 -> {

                                    setq3option2()

                                }
                                2 -> {

                                    setq3option3()

                                }
                                3 -> {

                                    setq3option4()

                                }
                            }
                        }
                    }
                    3 -> {
                        repeat(optionsList.size) {
                            val responseTaken = applicationDao
                                .getQuestionStatusById(questionData.questions[3].id)!!.optionId
                            when (optionsList.indexOfFirst { it.id == responseTaken }) {
                                0 -> {

                                    setq4option1()

                                }
                                1 -> {

                                    setq4option2()

                                }
                                2 -> {

                                    setq4option3()

                                }
                                3 -> {

                                    setq4option4()

                                }
                            }
                        }
                    }
                }
            }
        }

        // These lists map by position: index i of questionData1 is the body view of sub-question
        // i+1, and optionData1 to optionData4 hold the option views of sub-questions one to four.
        // setUpOptionsText indexes them directly, so there is room for four sub-questions with
        // four options each.
        val questionData1 = arrayListOf(
            requireView().findViewById<WebView>(com.connect.talnenia.R.id.question1_html),
            requireView().findViewById<WebView>(com.connect.talnenia.R.id.question2_html),
            requireView().findViewById<WebView>(com.connect.talnenia.R.id.question3_html),
            requireView().findViewById<WebView>(com.connect.talnenia.R.id.question4_html)
        )

        val optionData1 = arrayListOf(
            requireView().findViewById<WebView>(com.connect.talnenia.R.id.q1option1_html),
            requireView().findViewById<WebView>(com.connect.talnenia.R.id.q1option2_html),
            requireView().findViewById<WebView>(com.connect.talnenia.R.id.q1option3_html),
            requireView().findViewById<WebView>(com.connect.talnenia.R.id.q1option4_html)
        )

        val optionData2 = arrayListOf(
            requireView().findViewById<WebView>(com.connect.talnenia.R.id.q2option1_html),
            requireView().findViewById<WebView>(com.connect.talnenia.R.id.q2option2_html),
            requireView().findViewById<WebView>(com.connect.talnenia.R.id.q2option3_html),
            requireView().findViewById<WebView>(com.connect.talnenia.R.id.q2option4_html)
        )

        val optionData3 = arrayListOf(
            requireView().findViewById<WebView>(com.connect.talnenia.R.id.q3option1_html),
            requireView().findViewById<WebView>(com.connect.talnenia.R.id.q3option2_html),
            requireView().findViewById<WebView>(com.connect.talnenia.R.id.q3option3_html),
            requireView().findViewById<WebView>(com.connect.talnenia.R.id.q3option4_html)
        )

        val optionData4 = arrayListOf(
            requireView().findViewById<WebView>(com.connect.talnenia.R.id.q4option1_html),
            requireView().findViewById<WebView>(com.connect.talnenia.R.id.q4option2_html),
            requireView().findViewById<WebView>(com.connect.talnenia.R.id.q4option3_html),
            requireView().findViewById<WebView>(com.connect.talnenia.R.id.q4option4_html)
        )

        // Loads every sub-question body and option, shows the blocks that have options, and saves
        // the sub-question ids to Hawk.
        setUpOptionsText(questionData1, optionData1, optionData2, optionData3, optionData4)

        // Each row listener first repaints its group and then records the answer. The fixed option
        // index passed to prepResponse must match the row's position, and that option must exist
        // in the data, or the list lookup throws.
        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option1_click_web).setOnClickListener {

            setq1option1()

            prepResponse(
                questionData.questions[0].options[0].id,
                questionData.questions[0].options[0].value,
                questionData.questions[0].id
            )
        }

        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option2_click_web).setOnClickListener {

            setq1option2()

            prepResponse(
                questionData.questions[0].options[1].id,
                questionData.questions[0].options[1].value,
                questionData.questions[0].id
            )
        }

        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option3_click_web).setOnClickListener {

            setq1option3()

            prepResponse(
                questionData.questions[0].options[2].id,
                questionData.questions[0].options[2].value,
                questionData.questions[0].id
            )
        }

        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option4_click_web).setOnClickListener {

            setq1option4()

            prepResponse(
                questionData.questions[0].options[3].id,
                questionData.questions[0].options[3].value,
                questionData.questions[0].id
            )
        }

        // Rows of the second sub-question use questions[1]; the third and fourth groups below
        // follow the same pattern with questions[2] and questions[3].
        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option1_click_web).setOnClickListener {

            setq2option1()

            prepResponse(
                questionData.questions[1].options[0].id,
                questionData.questions[1].options[0].value,
                questionData.questions[1].id
            )
        }

        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option2_click_web).setOnClickListener {

            setq2option2()

            prepResponse(
                questionData.questions[1].options[1].id,
                questionData.questions[1].options[1].value,
                questionData.questions[1].id
            )
        }

        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option3_click_web).setOnClickListener {

            setq2option3()

            prepResponse(
                questionData.questions[1].options[2].id,
                questionData.questions[1].options[2].value,
                questionData.questions[1].id
            )
        }

        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option4_click_web).setOnClickListener {

            setq2option4()

            prepResponse(
                questionData.questions[1].options[3].id,
                questionData.questions[1].options[3].value,
                questionData.questions[1].id
            )
        }

        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option1_click_web).setOnClickListener {

            setq3option1()

            prepResponse(
                questionData.questions[2].options[0].id,
                questionData.questions[2].options[0].value,
                questionData.questions[2].id
            )
        }

        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option2_click_web).setOnClickListener {

            setq3option2()

            prepResponse(
                questionData.questions[2].options[1].id,
                questionData.questions[2].options[1].value,
                questionData.questions[2].id
            )
        }

        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option3_click_web).setOnClickListener {

            setq3option3()

            prepResponse(
                questionData.questions[2].options[2].id,
                questionData.questions[2].options[2].value,
                questionData.questions[2].id
            )
        }

        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option4_click_web).setOnClickListener {

            setq3option4()

            prepResponse(
                questionData.questions[2].options[3].id,
                questionData.questions[2].options[3].value,
                questionData.questions[2].id
            )
        }

        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option1_click_web).setOnClickListener {

            setq4option1()

            prepResponse(
                questionData.questions[3].options[0].id,
                questionData.questions[3].options[0].value,
                questionData.questions[3].id
            )
        }

        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option2_click_web).setOnClickListener {

            setq4option2()

            prepResponse(
                questionData.questions[3].options[1].id,
                questionData.questions[3].options[1].value,
                questionData.questions[3].id
            )
        }

        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option3_click_web).setOnClickListener {

            setq4option3()

            prepResponse(
                questionData.questions[3].options[2].id,
                questionData.questions[3].options[2].value,
                questionData.questions[3].id
            )
        }

        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option4_click_web).setOnClickListener {

            setq4option4()

            prepResponse(
                questionData.questions[3].options[3].id,
                questionData.questions[3].options[3].value,
                questionData.questions[3].id
            )
        }

        // Same HTML test used for sub-questions and options: markup is loaded unchanged, while
        // anything else is first wrapped by utils.getHtmlString. Both paths give the WebView a
        // page with no base URL.
        if (detectHtml.isHtml(questionData.body)) {
            requireView().findViewById<WebView>(com.connect.talnenia.R.id.passage_html).loadDataWithBaseURL(null, questionData.body, "text/html", "UTF-8", null)
        } else {
            requireView().findViewById<WebView>(com.connect.talnenia.R.id.passage_html).loadDataWithBaseURL(null, utils.getHtmlString(questionData.body), "text/html", "UTF-8", null)
        }
    }

    // The parameters are the web views; the passage itself is this.questionData
    private fun setUpOptionsText(
        questionData: List<WebView>,
        optionData: List<WebView>,
        optionData1: List<WebView>,
        optionData2: List<WebView>,
        optionData3: List<WebView>
    ) {

        // Cleared first so that repeated calls do not append duplicate ids before the list is
        // saved.
        questionIdList.clear()
        // Walks the real sub-questions rather than the four views. Index i goes straight into the
        // four-entry questionData list, so the passage may have at most four sub-questions.
        for (i in this.questionData.questions.indices) {

            questionIdList.add(this.questionData.questions[i].id)

            // Bodies that pass detectHtml.isHtml are loaded as they are; other text is converted
            // by utils.getHtmlString, so every WebView receives HTML.
            if (detectHtml.isHtml(this.questionData.questions[i].body))
                questionData[i].loadDataWithBaseURL(null,
                    this.questionData.questions[i].body,
                    "text/html", "UTF-8",
                    null
                )

            else
                questionData[i].loadDataWithBaseURL(null,
                    utils.getHtmlString(
                        this.questionData.questions[i].body
                    ),
                    "text/html", "UTF-8",
                    null
                )


            // Picks the option view list for sub-question i. Index j goes straight into a
            // four-entry list, so each sub-question may have at most four options.
            for (j in this.questionData.questions[i].options.indices) {
                when (i) {
                    0 -> {
                        val optionText = this.questionData.questions[0].options[j].value

                        if (detectHtml.isHtml(optionText)) {
                            optionData[j].loadDataWithBaseURL(null,
                                this.questionData.questions[0].options[j].value,
                                "text/html", "UTF-8",
                                null
                            )
                        } else {
                            optionData[j].loadDataWithBaseURL(null,
                                utils.getHtmlString(
                                    this.questionData.questions[0].options[j].value
                                ),
                                "text/html", "UTF-8",
                                null
                            )
                        }

                        // The block is shown from inside the option loop. A sub-question with no
                        // options never reaches this line, so this code does not make its block
                        // visible.
                        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.first_mcq).visibility = View.VISIBLE

                    }


                    1 -> {

                        val optionTexts = this.questionData.questions[1].options[j].value

                        if (detectHtml.isHtml(optionTexts)) {
                            optionData1[j].loadDataWithBaseURL(null,
                                this.questionData.questions[1].options[j].value,
                                "text/html", "UTF-8",
                                null
                            )
                        } else {
                            optionData1[j].loadDataWithBaseURL(null,
                                utils.getHtmlString(
                                    this.questionData.questions[1].options[j].value
                                ),
                                "text/html", "UTF-8",
                                null
                            )
                        }

                        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.second_mcq).visibility = View.VISIBLE

                    }

                    2 -> {

                        val optionTexts = this.questionData.questions[2].options[j].value

                        if (detectHtml.isHtml(optionTexts)) {
                            optionData2[j].loadDataWithBaseURL(null,
                                this.questionData.questions[2].options[j].value,
                                "text/html", "UTF-8",
                                null
                            )
                        } else {
                            optionData2[j].loadDataWithBaseURL(null,
                                utils.getHtmlString(
                                    this.questionData.questions[2].options[j].value
                                ),
                                "text/html", "UTF-8",
                                null
                            )
                        }

                        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.third_mcq).visibility = View.VISIBLE

                    }

                    3 -> {

                        val optionTexts = this.questionData.questions[3].options[j].value

                        if (detectHtml.isHtml(optionTexts)) {
                            optionData3[j].loadDataWithBaseURL(null,
                                this.questionData.questions[3].options[j].value,
                                "text/html", "UTF-8",
                                null
                            )
                        } else {
                            optionData3[j].loadDataWithBaseURL(null,
                                utils.getHtmlString(
                                    this.questionData.questions[3].options[j].value
                                ),
                                "text/html", "UTF-8",
                                null
                            )
                        }

                        requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.fourth_mcq).visibility = View.VISIBLE

                    }

                    else -> continue
                }
            }
        }

        // Remember the sub-question ids under the passage id
        Hawk.put(this.questionData.id, questionIdList)
    }

    /**
     * Records one sub-question answer in three steps: send to the server, store locally, then
     * recompute the passage row. The DAO calls return values directly, so they run on the thread
     * of the click listener that called this method.
     */
    private fun prepResponse(optionId: String, optionData: String, questionId: String) {

        map = HashMap()
        // The chosen id goes into a one-element list, so Gson produces a JSON array holding
        // exactly one id for the options field.
        val options: ArrayList<String> = ArrayList()

        options.add(optionId)

        val gson = GsonBuilder()
        val jsonObject: JsonElement = gson.create().toJsonTree(options)
        val jsonArr = jsonObject.asJsonArray

        // Attempt and quiz ids come from utils and are sent with every answer.
        map["attemptId"] = utils.getCurrentAttemptId()
        map["questionId"] = questionId
        // Each sub-question answer is sent with type "MCQ", whatever questionData.questionType
        // holds.
        map["questionType"] = "MCQ"
        // timeTaken is already an Int, so toInt returns it unchanged. For example, an answer 5
        // seconds after the ticker starts sends 1 + 5 = 6; a second answer 3 seconds later sends
        // 3, because the counter was zeroed in between.
        map["responseTime"] = timeTaken.toInt()
        map["options"] = jsonArr
        map["answer"] = optionData
        map["quizId"] = utils.getCurrentQuizId()

        // Nothing here waits for this call; the local updates below go ahead in any case.
        quizFetchViewModel.sendResponseToServer(map)

        // Zeroed straight after sending, so the next answer's time counts from this one.
        timeTaken = 0

        // ques_status 1 marks this sub-question as answered. optionId is the value the restore
        // loop in onViewCreated compares against to find which row to highlight.
        val data = QuizUserResponse()
        data.ques_id = questionId
        data.ques_status = 1
        data.optionId = optionId

        applicationDao.updateUserResponse(data)

        // The passage counts as complete only when no sub-question has status 0. For example,
        // statuses 1, 1, 0, 1 set the flag to false and give the passage row 0; answering the
        // third then makes all four 1 and the row 1. The answer written above is already counted.
        var passageQuestionStatusFlag = true

        for (i in questionData.questions) {
            if (applicationDao
                    .queStatus(
                        i.id
                    ) == 0
            )
                passageQuestionStatusFlag = false

        }

        if (passageQuestionStatusFlag) {
            // Both branches need an existing DAO row for the passage id, and the !! throws if it
            // is missing. The row is fetched, only ques_status is changed, and it is written back
            // so its other fields keep their values.
            val passageStatus = applicationDao
                .getQuestionStatusById(
                    questionData.id
                )!!
            passageStatus.ques_status = 1
            applicationDao
                .updateUserResponse(
                    passageStatus
                )
        } else {
            val passageStatus = applicationDao
                .getQuestionStatusById(
                    questionData.id
                )!!
            passageStatus.ques_status = 0
            applicationDao
                .updateUserResponse(
                    passageStatus
                )
        }
    }

    /**
     * Holds the running ticker. setMenuVisibility and onDestroy clear it, and the next button
     * disposes it for good.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Starts a one-second counter each time this fragment is made visible. Ticks are observed on
     * the main thread, the same thread that reads and resets timeTaken in prepResponse. Every call
     * first stops any running counter; the next-button handler disposes for good.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        compositeDisposable.clear()
        if (menuVisible) {
            val disposable =
                Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        timeTaken++
                    }
            compositeDisposable.add(disposable)
        }
        super.setMenuVisibility(menuVisible)
    }

    override fun onDestroy() {
        // Stops a ticker that is still running when the fragment is destroyed, so the interval no
        // longer fires into this instance.
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * setBackgroundResource can replace a view's padding with the padding of the new drawable.
     * Reading all four sides first and writing them back keeps row spacing the same whichever
     * drawable is applied. paddingLeft and paddingRight go to setPadding's left and right
     * parameters.
     */
    private fun setViewBackgroundWithoutResettingPadding(v: View, backgroundResId: Int) {
        val paddingBottom = v.paddingBottom
        val paddingStart = v.paddingLeft
        val paddingEnd = v.paddingRight
        val paddingTop = v.paddingTop
        v.setBackgroundResource(backgroundResId)
        v.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
    }

    /**
     * Marks option 1 of sub-question one as chosen: that row gets option_clicked and the other
     * three rows of the same sub-question get rounded_border_textview, so at most one row per
     * sub-question looks selected. Rows of other sub-questions are untouched. Each setqNoptionM
     * helper follows this pattern; the call order varies, but the result does not, since each call
     * touches a different view.
     */
    private fun setq1option1(){
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option1_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option4_click_web), R.drawable.rounded_border_textview)
    }

    private fun setq1option2(){
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option2_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option4_click_web), R.drawable.rounded_border_textview)
    }

    private fun setq1option3(){
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option3_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option4_click_web), R.drawable.rounded_border_textview)
    }

    private fun setq1option4(){
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option4_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q1option1_click_web), R.drawable.rounded_border_textview)
    }

    /**
     * Same pattern for sub-question four: option 4 gets option_clicked and its three siblings get
     * the plain border.
     */
    private fun setq4option4(){

        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option4_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option1_click_web), R.drawable.rounded_border_textview)
    }

    private fun setq4option3(){
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option3_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option4_click_web), R.drawable.rounded_border_textview)
    }

    private fun setq4option2(){

        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option2_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option4_click_web), R.drawable.rounded_border_textview)
    }

    private fun setq4option1(){

        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option1_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q4option4_click_web), R.drawable.rounded_border_textview)
    }

    /**
     * Sub-question three helpers; each selects one row out of q3option1 to q3option4.
     */
    private fun setq3option4(){

        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option4_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option2_click_web), R.drawable.rounded_border_textview)
    }

    private fun setq3option3(){

        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option3_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option4_click_web), R.drawable.rounded_border_textview)
    }

    private fun setq3option2(){

        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option2_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option4_click_web), R.drawable.rounded_border_textview)
    }

    private fun setq3option1(){

        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option1_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option4_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q3option3_click_web), R.drawable.rounded_border_textview)
    }

    /**
     * Sub-question two helpers; each selects one row out of q2option1 to q2option4.
     */
    private fun setq2option4(){

        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option4_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option3_click_web), R.drawable.rounded_border_textview)
    }

    private fun setq2option3(){

        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option3_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option4_click_web), R.drawable.rounded_border_textview)
    }

    private fun setq2option2(){

        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option2_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option4_click_web), R.drawable.rounded_border_textview)
    }

    private fun setq2option1(){

        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option1_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(com.connect.talnenia.R.id.q2option4_click_web), R.drawable.rounded_border_textview)
    }

}
