/*
 * Shows one multiple-choice quiz question with up to four options, keeps the student's chosen
 * option ids in the shared MainQuizActivity.answerMap, and reports them to the server.
 * onViewCreated reads the question and its number from the arguments, restores earlier choices
 * from answerMap, renders the text through MathView and wires tap handlers that toggle an option
 * and rewrite the map entry. Navigation arrives over EventBus between onStart and onStop. Previous
 * and next events stamp a status and the seconds spent on the entry, then call postResponse. A
 * finish event first resends entries marked status 2, then posts with finish set, so a successful
 * store leads to callFinishApi, which opens the analysis screen and closes the quiz activity.
 */
package com.talnenia.connect.views.quiz

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import butterknife.BindView
import butterknife.ButterKnife
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.qod.ReqStoreDailyActivity
import com.talnenia.connect.model.qod.RespStoreDailyActivity
import com.talnenia.connect.model.quiz.AnswersType
import com.talnenia.connect.model.quiz.DataItem
import com.talnenia.connect.model.quiz.ReqFinishQuiz
import com.talnenia.connect.model.quiz.ReqStoreQuizAnswer
import com.talnenia.connect.model.quiz.RespFinishQuiz
import com.talnenia.connect.model.quiz.RespStoreQuizAnswer
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.ui.parent.analysis.QuizAnalysisActivity
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.FinishEvent
import com.talnenia.connect.utils.events.NextQueEvent
import com.talnenia.connect.utils.events.PreviousQueEvent
import com.talnenia.connect.utils.zoomwebview.ZoomWebViewActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import katex.hourglass.`in`.mathlib.MathView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Hosts one question page and expects the arguments "quizquestion" (a serializable DataItem) and
 * "QUENO". The unchecked casts are the ones that treat AnswersType.answer as a MutableList or
 * ArrayList of option ids.
 */
@Suppress("UNCHECKED_CAST")
class QuizMcqFragment : Fragment() {

    /**
     * Holds an empty DataItem until onViewCreated replaces it with the question from the
     * arguments. Every handler below reads id, questionType and options from it.
     */
    var data = DataItem()
    /**
     * The question number shown in tvQno, taken from the "QUENO" argument.
     */
    var queNo = 0

    /**
     * Option ids currently chosen for this question. When answerMap already holds an entry, this
     * becomes that entry's own list, so toggles change the stored list directly. Otherwise it
     * starts as a fresh ArrayList that is stored on the first tap.
     */
    lateinit var ansList: MutableList<String>

    /**
     * Bound by ButterKnife in onCreateView. The question text is displayed through wbMathQue,
     * while this view only gets its font size, JavaScript and client configured.
     */
    @BindView(R.id.wbQuestion)
    lateinit var wbQuestion: WebView

    @BindView(R.id.wbOptOne)
    lateinit var wbOptOne: WebView

    @BindView(R.id.wbOptTwo)
    lateinit var wbOptTwo: WebView

    @BindView(R.id.wbOptThree)
    lateinit var wbOptThree: WebView

    @BindView(R.id.wbOptFour)
    lateinit var wbOptFour: WebView

    /**
     * Receives the question body: as is when detectHtml reports HTML, otherwise wrapped by
     * utils.getHtmlString.
     */
    @BindView(R.id.wbMathQue)
    lateinit var wbMathQue: MathView

    @BindView(R.id.wbMathOpt1)
    lateinit var wbMathOpt1: MathView

    @BindView(R.id.wbMathOpt2)
    lateinit var wbMathOpt2: MathView

    @BindView(R.id.wbMathOpt3)
    lateinit var wbMathOpt3: MathView

    @BindView(R.id.wbMathOpt4)
    lateinit var wbMathOpt4: MathView

    /**
     * Resolved lazily through Koin, so the instance is looked up on first access rather than at
     * construction.
     */
    private val detectHtml: DetectHtml by inject()
    private val utils: Utils by inject()

    /**
     * Whether option 1 to 4 is currently chosen; each flag decides if the next tap selects or
     * deselects that option. The flags are also set when earlier answers are restored in
     * onViewCreated.
     */
    private var optOne = false
    private var optTwo = false
    private var optThree = false
    private var optFour = false
    /**
     * Millisecond timestamp set in onResume and the base for every response time. Example: resumed
     * at 10000 ms and an event at 47800 ms gives TimeUnit truncation to 37 seconds.
     */
    var startTym: Long = 0

    /**
     * Holds the one-second timers started in setMenuVisibility; it is cleared when the page is
     * hidden and in onDestroy.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Seconds counted while the page is visible, starting from 1.
     */
    private var timeTaken: Long = 1

    /**
     * True only while the final post after a FinishEvent is in flight. postResponse's callback
     * reads it to decide whether to call callFinishApi. Navigation events, a failed store and a
     * started finish call all reset it.
     */
    var finish = false
    var qod_end_tym = 0L

    /**
     * Resolved lazily through Koin.
     */
    private val quizFetchViewModel by inject<QuizFetchViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching to the container, then binds the annotated fields against the
        // inflated root before returning it, so every @BindView field is ready by onViewCreated.
        return inflater.inflate(R.layout.fragment_quiz_mcq, container, false).apply {
            ButterKnife.bind(this@QuizMcqFragment, this)

        }
    }


    /**
     * Created when the fragment is constructed. It carries the plain Callback-based store, finish
     * and daily-activity calls.
     */
    val userService = ApiUtils.getUserService()
    /**
     * A separate Retrofit with the same base URL plus Gson and the RxJava2 adapter, so
     * ListingApiService can return Observables for zip. It is built in onViewCreated, which must
     * run before a FinishEvent uses it.
     */
    lateinit var retrofit: Retrofit

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments are required: the !! throws if the fragment was created without them.
        data = arguments!!.getSerializable("quizquestion") as DataItem
        queNo = arguments!!.getInt("QUENO")

        ansList = ArrayList()
        retrofit = Retrofit.Builder()
            .baseUrl(ApiUtils.getRetrofit().baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        // With no questionType, the label is left as inflated and queId/queType are not published
        // to MainQuizActivity. With a type, data.id must be non-null or the !! throws.
        if (data.questionType != null) {
            requireView().findViewById<TextView>(ViewIds.tvType).text =
                data.questionType
            MainQuizActivity.queId=data.id!!
            MainQuizActivity.queType=data.questionType!!
        }


        // Each zoom control hands the raw question body or option value to ZoomWebViewActivity
        // under "web view zoom". The option controls index options 0 to 3, so tapping one needs an
        // option at that index.
        requireView().findViewById<LinearLayout>(ViewIds.tvTapToZoom).setOnClickListener {
            val intent = Intent(context, ZoomWebViewActivity::class.java)
            intent.putExtra(
                "web view zoom",
                data.body
            )
            requireContext().startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(ViewIds.tvTapToZoomOp1).setOnClickListener {
            val intent = Intent(context, ZoomWebViewActivity::class.java)
            intent.putExtra(
                "web view zoom",
                data.options!!.get(0)!!.value
            )
            requireContext().startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(ViewIds.tvTapToZoomOp2).setOnClickListener {
            val intent = Intent(context, ZoomWebViewActivity::class.java)
            intent.putExtra(
                "web view zoom",
                data.options!!.get(1)!!.value
            )
            requireContext().startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(ViewIds.tvTapToZoomOp3).setOnClickListener {
            val intent = Intent(context, ZoomWebViewActivity::class.java)
            intent.putExtra(
                "web view zoom",
                data.options!!.get(2)!!.value
            )
            requireContext().startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(ViewIds.tvTapToZoomOp4).setOnClickListener {
            val intent = Intent(context, ZoomWebViewActivity::class.java)
            intent.putExtra(
                "web view zoom",
                data.options!!.get(3)!!.value
            )
            requireContext().startActivity(intent)
        }

        // Passage text is shown only for MCQ questions with isPassage set; a null isPassage
        // throws. The passage comes from the Hawk map "passagequestion" keyed by question id. When
        // an entry exists, the label switches to PASSAGE and MainQuizActivity.queType to
        // "Passage".
        if (data.questionType == "MCQ") {
            if (data.isPassage!!) {
                requireView().findViewById<FrameLayout>(ViewIds.flPassageBody).visibility =
                    View.VISIBLE
                val hashMap: HashMap<String, String> = Hawk.get("passagequestion")
                if (hashMap.get(data.id) != null) {
                    requireView().findViewById<TextView>(ViewIds.tvType).text =
                        "PASSAGE"

                        MainQuizActivity.queId=data.id!!
                        MainQuizActivity.queType="Passage"
                    // Same rule as for the question body: HTML passages load directly, while plain
                    // text is wrapped by utils.getHtmlString first.
                    if (detectHtml.isHtml(hashMap.get(data.id!!))) {
                        requireView().findViewById<WebView>(ViewIds.wbPassageBody)
                            .loadData(
                                hashMap.get(data.id!!)!!,
                                "text/html; charset=UTF-8",
                                null
                            )
                    } else {
                        requireView().findViewById<WebView>(ViewIds.wbPassageBody)
                            .loadData(
                                utils.getHtmlString(hashMap.get(data.id!!)!!),
                                "text/html; charset=UTF-8",
                                null
                            )
                    }
                }
            }
        }

        // Adopts the stored answer list itself, not a copy, so later toggles edit the same list
        // that answerMap holds.
        val answersType = MainQuizActivity.answerMap.get(data.id)
        if (answersType != null) {
            ansList =
                answersType.answer as MutableList<String>
        }

        // The font size of 17 applies only to the question WebView; the option views keep their
        // defaults.
        wbQuestion.settings.defaultFontSize = 17
        wbQuestion.settings.javaScriptEnabled = true
        wbQuestion.webViewClient = object : WebViewClient() {}

        wbOptOne.settings.javaScriptEnabled = true
        wbOptOne.webViewClient = object : WebViewClient() {}

        wbOptTwo.settings.javaScriptEnabled = true
        wbOptTwo.webViewClient = object : WebViewClient() {}

        wbOptThree.settings.javaScriptEnabled = true
        wbOptThree.webViewClient = object : WebViewClient() {}

        wbOptFour.settings.javaScriptEnabled = true
        wbOptFour.webViewClient = object : WebViewClient() {}

        // Highlight the options that were already answered for this question
        val ans = MainQuizActivity.answerMap.get(data.id)
        // Each stored id is compared with the options by index in order, and the first match marks
        // that option. Ids matching none of the first four mark nothing.
        if (ans != null) {
            if (ans.answer!!.isNotEmpty()) {
                for (optionId in ans.answer!!) {
                    if (optionId == data.options!!.get(0)!!.id) {
                        makeSelection(
                            wbOptOne,
                            wbMathOpt1,
                            requireView().findViewById<FrameLayout>(ViewIds.fmOne)
                        )
                        optOne = true

                    } else if (optionId == data.options!!.get(1)!!.id) {
                        makeSelection(
                            wbOptTwo,
                            wbMathOpt2,
                            requireView().findViewById<FrameLayout>(ViewIds.fmTwo)
                        )
                        optTwo = true

                    } else if (optionId == data.options!!.get(2)!!.id) {
                        makeSelection(
                            wbOptThree,
                            wbMathOpt3,
                            requireView().findViewById<FrameLayout>(ViewIds.fmThree)
                        )
                        optThree = true
                    } else if (optionId == data.options!!.get(3)!!.id) {
                        makeSelection(
                            wbOptFour,
                            wbMathOpt4,
                            requireView().findViewById<FrameLayout>(ViewIds.fmFour)
                        )
                        optFour = true
                    }

                }

            }
        }




        // Shows the number passed in "QUENO", not a position computed here.
        requireView().findViewById<TextView>(ViewIds.tvQno).text = queNo.toString()

        // Uses the same HTML test as the passage: HTML bodies are shown as is, while plain text is
        // wrapped first.
        if (detectHtml.isHtml(data.body)) {
            wbMathQue.setDisplayText(data.body)
        } else {
            wbMathQue.setDisplayText(utils.getHtmlString(data.body!!))
        }

        // Options are rendered only for indices that exist. Example: a question with two options
        // fills wbMathOpt1 and wbMathOpt2 and leaves the other two MathViews empty.
        val optList = data.options!!
        if (optList.size > 0) {
            if (detectHtml.isHtml(optList.get(0)!!.value)) {
                wbMathOpt1.setDisplayText(optList.get(0)!!.value!!)
            } else {
                wbMathOpt1.setDisplayText(utils.getHtmlString(optList.get(0)!!.value!!))
            }
        }
        if (optList.size > 1) {
            if (detectHtml.isHtml(optList.get(1)!!.value)) {
                wbMathOpt2.setDisplayText(optList.get(1)!!.value)
            } else {
                wbMathOpt2.setDisplayText(utils.getHtmlString(optList.get(1)!!.value!!))
            }
        }
        if (optList.size > 2) {
            if (detectHtml.isHtml(optList.get(2)!!.value)) {
                wbMathOpt3.setDisplayText(optList.get(2)!!.value!!)
            } else {
                wbMathOpt3.setDisplayText(utils.getHtmlString(optList.get(2)!!.value!!))
            }
        }
        if (optList.size > 3) {
            if (detectHtml.isHtml(optList.get(3)!!.value)) {
                wbMathOpt4.setDisplayText(optList.get(3)!!.value!!)
            } else {
                wbMathOpt4.setDisplayText(utils.getHtmlString(optList.get(3)!!.value!!))
            }
        }

        // Toggles option 1. A first tap paints it, adds its id and stores a new AnswersType
        // wrapping ansList; a second tap does the reverse. Example: tapping options 1 and 3 gives
        // [id1, id3], and tapping 1 again leaves [id3]. An entry whose list becomes empty stays in
        // the map, and the navigation handlers then give it status 0.
        requireView().findViewById<LinearLayout>(ViewIds.option1_web).setOnClickListener {
            if (!optOne) {

                makeSelection(
                    wbOptOne,
                    wbMathOpt1,
                    requireView().findViewById<FrameLayout>(ViewIds.fmOne)
                )
                optOne = true
                ansList.add(data.options!!.get(0)!!.id!!)
                val answersType = AnswersType()
                answersType.type = data.questionType
                answersType.answer = ansList
                MainQuizActivity.answerMap.put(data.id, answersType)
            } else {
                makeDeselection(
                    wbOptOne,
                    wbMathOpt1,
                    requireView().findViewById<FrameLayout>(ViewIds.fmOne)
                )
                optOne = false
                ansList.remove(data.options!!.get(0)!!.id!!)
                val answersType = AnswersType()
                answersType.type = data.questionType
                answersType.answer = ansList
                MainQuizActivity.answerMap.put(data.id, answersType)
            }
        }

        // Same toggle as option 1, for the option at index 1.
        requireView().findViewById<LinearLayout>(ViewIds.option2_web).setOnClickListener {
            if (!optTwo) {

                makeSelection(
                    wbOptTwo,
                    wbMathOpt2,
                    requireView().findViewById<FrameLayout>(ViewIds.fmTwo)
                )
                optTwo = true
                ansList.add(data.options!!.get(1)!!.id!!)
                val answersType = AnswersType()
                answersType.type = data.questionType
                answersType.answer = ansList
                MainQuizActivity.answerMap.put(data.id, answersType)
            } else {
                makeDeselection(
                    wbOptTwo,
                    wbMathOpt2,
                    requireView().findViewById<FrameLayout>(ViewIds.fmTwo)
                )
                optTwo = false
                ansList.remove(data.options!!.get(1)!!.id!!)
                val answersType = AnswersType()
                answersType.type = data.questionType
                answersType.answer = ansList
                MainQuizActivity.answerMap.put(data.id, answersType)
            }
        }

        // Same toggle as option 1, for the option at index 2.
        requireView().findViewById<LinearLayout>(ViewIds.option3_web).setOnClickListener {
            if (!optThree) {
                makeSelection(
                    wbOptThree,
                    wbMathOpt3,
                    requireView().findViewById<FrameLayout>(ViewIds.fmThree)
                )
                optThree = true
                ansList.add(data.options!!.get(2)!!.id!!)
                val answersType = AnswersType()
                answersType.type = data.questionType
                answersType.answer = ansList
                MainQuizActivity.answerMap.put(data.id, answersType)
            } else {
                makeDeselection(
                    wbOptThree,
                    wbMathOpt3,
                    requireView().findViewById<FrameLayout>(ViewIds.fmThree)
                )
                optThree = false
                ansList.remove(data.options!!.get(2)!!.id!!)
                val answersType = AnswersType()
                answersType.type = data.questionType
                answersType.answer = ansList
                MainQuizActivity.answerMap.put(data.id, answersType)
            }
        }


        // Same toggle as option 1, for the option at index 3.
        requireView().findViewById<LinearLayout>(ViewIds.option4_web).setOnClickListener {
            if (!optFour) {

                makeSelection(
                    wbOptFour,
                    wbMathOpt4,
                    requireView().findViewById<FrameLayout>(ViewIds.fmFour)
                )
                optFour = true
                ansList.add(data.options!!.get(3)!!.id!!)
                val answersType = AnswersType()
                answersType.type = data.questionType
                answersType.answer = ansList
                MainQuizActivity.answerMap.put(data.id, answersType)
            } else {
                makeDeselection(
                    wbOptFour,
                    wbMathOpt4,
                    requireView().findViewById<FrameLayout>(ViewIds.fmFour)
                )
                optFour = false
                ansList.remove(data.options!!.get(3)!!.id!!)
                val answersType = AnswersType()
                answersType.type = data.questionType
                answersType.answer = ansList
                MainQuizActivity.answerMap.put(data.id, answersType)
            }
        }


    }

    /**
     * Marks an option as chosen by painting its frame with correct_color.
     */
    fun makeSelection(webview: WebView, mathView: MathView, fmLayout: FrameLayout) {
        fmLayout.setBackgroundColor(resources.getColor(R.color.correct_color))
    }

    /**
     * Clears the mark by painting the frame white.
     */
    fun makeDeselection(webView: WebView, mathView: MathView, fmLayout: FrameLayout) {
        fmLayout.setBackgroundColor(resources.getColor(R.color.white))
    }


    /**
     * Stamps the entry before leaving for the previous question. An answered entry gets status 1
     * when MainQuizActivity.availability is true and status 2 otherwise, so it is resent on
     * finish; an empty answer gets status 0. The time is whole seconds since the last onResume. A
     * question with no entry gets no stamp, but postResponse still sends empty options.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(previousQueEvent: PreviousQueEvent) {
        finish = false
        val ans = MainQuizActivity.answerMap.get(data.id)
        if (ans != null) {
            if (ans.answer!!.isNotEmpty()) {
                if (MainQuizActivity.availability) {
                    ans.status = 1
                } else {
                    ans.status = 2
                }
            } else {
                ans.status = 0
            }
            ans.time = TimeUnit.MILLISECONDS.toSeconds(
               ( System.currentTimeMillis() - startTym ))
        }


        postResponse()
    }

    /**
     * Same stamping as for PreviousQueEvent, before moving to the next question.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(nextQueEvent: NextQueEvent) {
        // Cleared so that a post made for navigation never starts the finish call.
        finish = false
        val ans = MainQuizActivity.answerMap.get(data.id)
        if (ans != null) {
            if (ans.answer!!.isNotEmpty()) {
                if (MainQuizActivity.availability) {
                    ans.status = 1
                } else {
                    ans.status = 2
                }
            } else {
                ans.status = 0
            }

            ans.time = TimeUnit.MILLISECONDS.toSeconds(
                System.currentTimeMillis() - startTym
            )
        }

        postResponse()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(finishEvent: FinishEvent) {
        // Answers saved while offline (status 2) are submitted before the quiz is finished
        val observableList = ArrayList<Observable<RespStoreQuizAnswer>>()
        // Walks qIdList in order and builds a submit call for every entry whose status is 2.
        for (i in 0 until MainQuizActivity.qIdList.size) {
            val value = MainQuizActivity.qIdList.get(i)
            val quizAnswer = MainQuizActivity.answerMap.get(value)
            if (quizAnswer != null) {
                if (quizAnswer.status != null) {
                    if (quizAnswer.status!! == 2) {
                        // Uses the stored token, or a single space when none is saved.
                        val authorization = "Bearer " + Prefs.getString("token", " ")

                        val reqStoreQuizAnswer = ReqStoreQuizAnswer()
                        val ans = mutableListOf<String>()
                        var answer = ""
                        if (quizAnswer.answer != null) {
                            // Numeric answers send their first value in answer with empty options.
                            // Other types send an empty answer and copy every id into options.
                            // Example: ["7"] for Numeric gives answer "7" and options [].
                            if (quizAnswer.type == "Numeric") {
                                answer = quizAnswer.answer!!.get(0)
                            } else {
                                ans.addAll(quizAnswer.answer!!)
                            }

                            reqStoreQuizAnswer.answer = answer
                            reqStoreQuizAnswer.attemptId = utils.getCurrentAttemptId()
                            reqStoreQuizAnswer.questionId = value
                            reqStoreQuizAnswer.questionType = quizAnswer.type
                            // The navigation handlers set time whenever they stamp a status, and
                            // the !! throws if an entry has none.
                            reqStoreQuizAnswer.responseTime = quizAnswer.time!!
                            reqStoreQuizAnswer.quizId = utils.getCurrentQuizId()
                            reqStoreQuizAnswer.options = ans
                        }

                        // Only builds the request: a Retrofit Observable is cold, so the POST runs
                        // when zip subscribes.
                        val create = retrofit.create(ListingApiService::class.java)
                            .saveOfflineResponse(authorization, reqStoreQuizAnswer)
                        observableList.add(create)
                    }
                }
            }
        }

        // With nothing to resend, the final post goes out at once with finish set.
        if (observableList.isEmpty()) {
            finish = true
            postResponse()
        } else {
            // Emits once, after every offline submission succeeds. Any failure goes to the error
            // branch, which tells the student, leaving finish false and skipping the final post.
            Observable.zip(observableList,
                Function<Array<Any>, Int> {
                    // The zipped result is only logged; Log.i returns an Int, which satisfies the
                    // Function's result type.
                    Log.i("offlinesync", "success1")
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ t: Any ->
                    finish = true
                    // Runs on the main thread after all resends, so the final post and finish flag
                    // follow them.
                    postResponse()
                }, {
                    Log.i("offlinesync", "failed")
                    utils.showError("Could not finish the quiz, please try again")
                })
        }
    }

    /**
     * POSTs one stored answer to attempt/response/submit with a bearer header and a Gson body,
     * returned as an RxJava2 Observable so that several can be zipped.
     */
    interface ListingApiService {
        @POST("attempt/response/submit")
        fun saveOfflineResponse(
            @Header("Authorization") header: String,
            @Body quizAnswer: ReqStoreQuizAnswer
        ): Observable<RespStoreQuizAnswer>
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop means every started instance of this
        // fragment receives each posted navigation event.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * While the page is visible, a one-second interval increments timeTaken on the main thread.
     * Example: visible for five seconds moves it from 1 to about 6. Each visible call adds another
     * timer, and hiding clears them all.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        if (menuVisible) {
            val timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    timeTaken++
                }
            compositeDisposable.add(timerDisposable)
        } else {
            // clear disposes the timers but keeps the container usable, unlike dispose, so a later
            // visible call can add a new timer.
            compositeDisposable.clear()
        }
        super.setMenuVisibility(menuVisible)
    }


    /**
     * Sends this question's current option ids, whether answered or not, with an empty answer
     * string and the seconds since onResume. Retrofit delivers the callback on the main thread. On
     * a 200 with finish set, it continues to callFinishApi.
     */
    fun postResponse() {


        var ans = ArrayList<String>()
        // Stays an empty list when the map is empty or has no entry for this question.
        if (!MainQuizActivity.answerMap.isEmpty()) {
            if (MainQuizActivity.answerMap.get(data.id) != null) {
                val list = MainQuizActivity.answerMap.get(data.id)!!.answer
                if (list != null) {
                    // Sends the stored list itself; after taps it is the same instance as ansList.
                    ans = list as ArrayList<String>
                }
            }
        }

        val authorization = "Bearer " + Prefs.getString("token", " ")

        val reqStoreQuizAnswer = ReqStoreQuizAnswer()
        val answer = ""

        reqStoreQuizAnswer.answer = answer
        reqStoreQuizAnswer.attemptId = utils.getCurrentAttemptId()
        reqStoreQuizAnswer.questionId = data.id
        reqStoreQuizAnswer.questionType = data.questionType
        reqStoreQuizAnswer.responseTime = TimeUnit.MILLISECONDS.toSeconds(
            System.currentTimeMillis() - startTym
        )
        reqStoreQuizAnswer.quizId = utils.getCurrentQuizId()
        reqStoreQuizAnswer.options = ans

        userService.storeQuizAnswer(authorization, reqStoreQuizAnswer)
            .enqueue(object : Callback<RespStoreQuizAnswer> {
                // A refused or failed store: the answer is sent again with the offline ones
                // (status 2) when the quiz is finished, and a finish asked for now is asked for
                // again by the student.
                override fun onFailure(call: Call<RespStoreQuizAnswer>, t: Throwable) {
                    Log.i("failed", "failed")
                    MainQuizActivity.answerMap[data.id]?.status = 2
                    if (finish) {
                        finish = false
                        utils.showError("Could not finish the quiz, please try again")
                    }
                }

                override fun onResponse(
                    call: Call<RespStoreQuizAnswer>,
                    response: Response<RespStoreQuizAnswer>
                ) {
                    // A non-200 reply goes through onFailure: the entry gets status 2 and a
                    // pending finish is reported. The next check then skips because the code is
                    // not 200.
                    if (response.code() != 200) onFailure(call, HttpException(response))
                    if (response.code() == 200 && finish) {
                        callFinishApi()
                        // Cleared after the finish call is queued, so a later store callback
                        // cannot start it again.
                        finish = false
                    }
                }
            })
    }


    /**
     * Sends the same payload as postResponse, adds type "mobile", and posts it to the finish
     * endpoint.
     */
    fun callFinishApi() {
        var ans = ArrayList<String>()
        if (!MainQuizActivity.answerMap.isEmpty()) {
            if (MainQuizActivity.answerMap.get(data.id) != null) {
                val list = MainQuizActivity.answerMap.get(data.id)!!.answer
                if (list != null) {
                    ans = list as ArrayList<String>
                }
            }
        }

        val authorization = "Bearer " + Prefs.getString("token", " ")

        val reqStoreQuizAnswer = ReqFinishQuiz()
        val answer = ""

        reqStoreQuizAnswer.answer = answer
        reqStoreQuizAnswer.attemptId = utils.getCurrentAttemptId()
        reqStoreQuizAnswer.questionId = data.id
        reqStoreQuizAnswer.questionType = data.questionType
        reqStoreQuizAnswer.responseTime = TimeUnit.MILLISECONDS.toSeconds(
         System.currentTimeMillis() - startTym
        )
        reqStoreQuizAnswer.quizId = utils.getCurrentQuizId()
        reqStoreQuizAnswer.options = ans
        reqStoreQuizAnswer.type = "mobile"

        userService.finishQuiz(authorization, reqStoreQuizAnswer)
            .enqueue(object : Callback<RespFinishQuiz> {
                override fun onFailure(call: Call<RespFinishQuiz>, t: Throwable) {
                    Log.i("failed", "failed")
                    utils.showError("Could not finish the quiz, please try again")
                }

                override fun onResponse(
                    call: Call<RespFinishQuiz>,
                    response: Response<RespFinishQuiz>
                ) {
                    if (response.code() != 200) onFailure(call, HttpException(response))
                    if (response.code() == 200) {
                        val bundle = Bundle()
                        bundle.putString("callingactivity", "Quiz")
                        Prefs.putString("feedbacktype", "quiz")
                        qod_end_tym = System.currentTimeMillis()
                        // Whole minutes since MainQuizActivity.qod_start_tym, truncated. Example:
                        // 754000 ms gives 12.
                        val diff_time: Long = qod_end_tym- MainQuizActivity.qod_start_tym
                        val diffTimeInMin: Long =
                            TimeUnit.MILLISECONDS.toMinutes(diff_time)
                        val diffTime = diffTimeInMin.toInt()
                        Prefs.putInt(Constants.QOD_TIME_SPENT, diffTime)
                        // The daily activity is recorded only when IS_QOD is set, and the call's
                        // result is not awaited.
                        if (Prefs.getBoolean(Constants.IS_QOD, false)) {
                            callStoreDailyActivityApi()
                        }
                        // When the fragment is detached and context is null, the analysis screen
                        // is not opened, but the quiz activity is still finished.
                        if (context != null)
                            utils.startNewActivity(
                                context!!,
                                bundle,
                                QuizAnalysisActivity::class.java
                            )
                        // Closes the quiz through MainQuizActivity's static instance.
                        MainQuizActivity.getInstance().finish()
                    }
                }

            })
    }

    /**
     * Records daily dose type 1 for the course saved under "qodcourse", dated today. Both
     * callbacks ignore the result.
     */
    fun callStoreDailyActivityApi() {
        val reqStoreDailyActivity = ReqStoreDailyActivity()


        reqStoreDailyActivity.courseId = Prefs.getString("qodcourse", "")
        reqStoreDailyActivity.dailyDoseType = 1

        val calendar = Calendar.getInstance()
        // Locale.US keeps the yyyy-MM-dd digits in ASCII whatever the device language.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        reqStoreDailyActivity.date = dateFormat.format(
            calendar.getTime()
        )
        val authorization = "Bearer " + Prefs.getString("token", " ")

        userService.storeDailyActivity(authorization, reqStoreDailyActivity)
            .enqueue(object : Callback<RespStoreDailyActivity> {
                override fun onFailure(call: Call<RespStoreDailyActivity>, t: Throwable) {
                }

                override fun onResponse(
                    call: Call<RespStoreDailyActivity>,
                    response: Response<RespStoreDailyActivity>
                ) {
                }
            })


    }

    override fun onResume() {
        super.onResume()
        // Reset on every resume, so response times count only from the latest resume, not across
        // pauses.
        startTym=System.currentTimeMillis()
    }

    override fun onDestroy() {
        // Stops any running timer so timeTaken is not incremented after destruction.
        compositeDisposable.clear()
        super.onDestroy()
    }



}
