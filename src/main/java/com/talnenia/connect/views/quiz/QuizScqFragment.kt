/*
 * Shows one single-choice quiz question with up to four options, lets the student highlight one
 * option, and reports the choice to the server. Chosen option ids live in the shared
 * MainQuizActivity.answerMap, keyed by question id; this fragment restores from that map on
 * creation and writes to it on every tap. Previous, Next and Finish events from EventBus stamp the
 * entry with a status and a time, then postResponse stores the answer. A Finish event first
 * uploads every status-2 answer, and only after those uploads and the store succeed does
 * callFinishApi end the quiz and open the analysis screen. A failed store marks the entry status
 * 2, so the next finish sends it again.
 */
package com.talnenia.connect.views.quiz

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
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
import com.talnenia.connect.retrofit.UserService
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
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeUnit.MILLISECONDS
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
 * Needs the arguments "quizquestion", a serializable DataItem, and "QUENO", an int; onViewCreated
 * throws without them.
 */
class QuizScqFragment : Fragment() {

    /**
     * Ids of the selected options for this question. After a tap it is the very list stored as the
     * answer in MainQuizActivity.answerMap, so clearing it changes that entry too. After any tap
     * it holds at most one id.
     */
    lateinit var ansList: MutableList<String>
    /**
     * Set only when all of a Finish event's offline uploads have succeeded, or when none were
     * pending. postResponse's callback reads it to decide whether to call callFinishApi, and
     * clears it on success and on failure.
     */
    var finish: Boolean = false
    /**
     * Bound by ButterKnife in onCreateView. JavaScript is turned on for these WebViews, but the
     * question and option text go to the MathViews below.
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
     * MathViews that render the question and option text; each gets either the raw HTML or the
     * result of utils.getHtmlString.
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
     * Which option frame is highlighted. A tap makes one flag true and the rest false; restoring a
     * saved answer only sets the flags for matching ids.
     */
    private var optOne: Boolean = false
    private var optTwo: Boolean = false
    private var optThree: Boolean = false
    private var optFour: Boolean = false
    /**
     * Question being shown; it is replaced from the arguments in onViewCreated.
     */
    var data: DataItem = DataItem()
    var queNo: Int = 0
    /**
     * Built in onViewCreated with the shared base URL and the Gson and RxJava2 adapters. Used only
     * to create ListingApiService, whose calls return Observables for the zip in the Finish
     * handler.
     */
    lateinit var retrofit: Retrofit
    private val detectHtml: DetectHtml by inject()
    private val utils: Utils by inject()
    private val compositeDisposable = CompositeDisposable()
    /**
     * Seconds counted by the interval in setMenuVisibility, starting from 1. The requests below
     * take their time from startTym instead.
     */
    private var timeTaken: Long = 1
    private val quizFetchViewModel: QuizFetchViewModel by inject()
    /**
     * Call-based API for storing answers, finishing the quiz and recording the daily activity;
     * each call is sent with enqueue.
     */
    val userService: UserService =
        ApiUtils.userService
    /**
     * Wall-clock milliseconds at the last onResume; every response time is whole seconds since
     * then. Example: a resume at 10,000 ms and Next at 47,800 ms give 37,800 ms, which toSeconds
     * truncates to 37.
     */
    var startTym = 0L
    /**
     * Set when the finish call returns 200, to measure time from MainQuizActivity.qod_start_tym.
     */
    var qod_end_tym = 0L

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        // Inflates fragment_quiz_mcq and binds the @BindView fields, which are usable only after
        // this returns.
        val view = inflater.inflate(R.layout.fragment_quiz_mcq, container, false)
        ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the arguments or the "quizquestion" entry are missing, because
        // requireArguments and the cast both demand them.
        data = requireArguments().getSerializable("quizquestion") as DataItem
        queNo = arguments!!.getInt("QUENO")
        ansList = ArrayList()
        retrofit = Retrofit.Builder()
            .baseUrl(ApiUtils.getRetrofit().baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        // Publishes the current question's id and type on MainQuizActivity; the !! throws if the
        // DataItem lacks either one.
        MainQuizActivity.queId = data.id!!
        MainQuizActivity.queType = data.questionType!!

        // Restoring reuses the saved list itself, not a copy, so later taps edit the saved entry
        // in place until a new AnswersType replaces it.
        if (MainQuizActivity.answerMap != null && MainQuizActivity.answerMap[data.id] != null) {
            ansList = MainQuizActivity.answerMap[data.id]!!.answer!!
        }

        // JavaScript is enabled on all five WebViews. Their clients pass every request to the
        // default handler and do nothing when a page finishes.
        wbQuestion.settings.defaultFontSize = 17
        wbQuestion.settings.javaScriptEnabled = true
        wbQuestion.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                return super.shouldInterceptRequest(view, request)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
            }
        }
        wbOptOne.settings.javaScriptEnabled = true
        wbOptOne.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                return super.shouldInterceptRequest(view, request)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
            }
        }
        wbOptTwo.settings.javaScriptEnabled = true
        wbOptTwo.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                return super.shouldInterceptRequest(view, request)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
            }
        }
        wbOptThree.settings.javaScriptEnabled = true
        wbOptThree.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                return super.shouldInterceptRequest(view, request)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
            }
        }
        wbOptFour.settings.javaScriptEnabled = true
        wbOptFour.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                return super.shouldInterceptRequest(view, request)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
            }
        }
        // Each zoom area opens ZoomWebViewActivity with the raw text under the extra "web view
        // zoom"; the text is read at tap time.
        requireView().findViewById<LinearLayout>(ViewIds.tvTapToZoom).setOnClickListener {
            val intent = Intent(context, ZoomWebViewActivity::class.java)
            intent.putExtra("web view zoom", data.body)
            context!!.startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(ViewIds.tvTapToZoom).setOnClickListener {
            val intent = Intent(context, ZoomWebViewActivity::class.java)
            intent.putExtra("web view zoom", data.body)
            context!!.startActivity(intent)
        }

        // The zoom targets for options one to four pass options[0] to options[3] by position.
        requireView().findViewById<LinearLayout>(ViewIds.tvTapToZoomOp1).setOnClickListener {
            val intent = Intent(context, ZoomWebViewActivity::class.java)
            intent.putExtra("web view zoom", data.options!![0]!!.value)
            context!!.startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(ViewIds.tvTapToZoomOp2).setOnClickListener {
            val intent = Intent(context, ZoomWebViewActivity::class.java)
            intent.putExtra("web view zoom", data.options!![1]!!.value)
            context!!.startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(ViewIds.tvTapToZoomOp3).setOnClickListener {
            val intent = Intent(context, ZoomWebViewActivity::class.java)
            intent.putExtra("web view zoom", data.options!![2]!!.value)
            context!!.startActivity(intent)
        }
        requireView().findViewById<LinearLayout>(ViewIds.tvTapToZoomOp4).setOnClickListener {
            val intent = Intent(context, ZoomWebViewActivity::class.java)
            intent.putExtra("web view zoom", data.options!![3]!!.value)
            context!!.startActivity(intent)
        }

        // Re-highlights saved choices. Each saved id is compared with the four option ids in
        // order, and the first match is highlighted and flagged. Flags are only set here and never
        // cleared, so every matching id stays highlighted. Example: saved [B] with options [A, B,
        // C, D] highlights fmTwo and sets optTwo.
        if (MainQuizActivity.answerMap != null && MainQuizActivity.answerMap[data.id] != null) {
            val ans = MainQuizActivity.answerMap[data.id]!!.answer
            if (!ans!!.isEmpty()) {
                for (i in 0 until ans.size) {
                    if (ans[i] == data.options!![0]!!.id) {
                        makeSelection(wbOptOne, wbMathOpt1, requireView().findViewById(ViewIds.fmOne))
                        optOne = true
                    } else if (ans[i] == data.options!![1]!!.id) {
                        makeSelection(wbOptTwo, wbMathOpt2, requireView().findViewById(ViewIds.fmTwo))
                        optTwo = true
                    } else if (ans[i] == data.options!![2]!!.id) {
                        makeSelection(wbOptThree, wbMathOpt3, requireView().findViewById(ViewIds.fmThree))
                        optThree = true
                    } else if (ans[i] == data.options!![3]!!.id) {
                        makeSelection(wbOptFour, wbMathOpt4, requireView().findViewById(ViewIds.fmFour))
                        optFour = true
                    }
                }
            }
        }

        utils.isLatex(data.body!!)
        requireView().findViewById<TextView>(ViewIds.tvQno).text = queNo.toString()
        if (data.questionType != null) {
            requireView().findViewById<TextView>(ViewIds.tvType).text = data.questionType
        }
        // Text that detectHtml judges to be HTML is shown as it is; anything else is first passed
        // through utils.getHtmlString. The same rule applies to each option.
        if (detectHtml.isHtml(data.body)) {
            wbMathQue.setDisplayText(data.body)
        } else {
            wbMathQue.setDisplayText(utils.getHtmlString(data.body!!))
        }
        // Options are filled by position and only while the list is long enough: with three
        // options, wbMathOpt4 gets no text.
        if (data.options!!.size > 0) {
            if (detectHtml.isHtml(data.options!![0]!!.value)) {
                wbMathOpt1.setDisplayText(data.options!![0]!!.value)
            } else {
                wbMathOpt1.setDisplayText(utils.getHtmlString(data.options!![0]!!.value!!))
            }
        }
        if (data.options!!.size > 1) {
            if (detectHtml.isHtml(data.options!![1]!!.value)) {
                wbMathOpt2.setDisplayText(data.options!![1]!!.value)
            } else {
                wbMathOpt2.setDisplayText(utils.getHtmlString(data.options!![1]!!.value!!))
            }
        }
        if (data.options!!.size > 2) {
            if (detectHtml.isHtml(data.options!![2]!!.value)) {
                wbMathOpt3.setDisplayText(data.options!![2]!!.value)
            } else {
                wbMathOpt3.setDisplayText(utils.getHtmlString(data.options!![2]!!.value!!))
            }
        }
        if (data.options!!.size > 3) {
            if (detectHtml.isHtml(data.options!![3]!!.value)) {
                wbMathOpt4.setDisplayText(data.options!![3]!!.value)
            } else {
                wbMathOpt4.setDisplayText(utils.getHtmlString(data.options!![3]!!.value!!))
            }
        }
        // Tapping an unselected option highlights it alone, makes ansList hold just its id and
        // stores a fresh AnswersType under the question id. Tapping the highlighted option clears
        // every highlight and removes the entry. Example: with option 2 chosen, tapping 3 gives
        // ansList [id of option 3]. Tapping 3 again leaves no entry, so a Next event stamps
        // nothing and postResponse sends empty options.
        requireView().findViewById<LinearLayout>(ViewIds.option1_web).setOnClickListener {
            if (!optOne) {
                makeSelection(wbOptOne, wbMathOpt1, requireView().findViewById(ViewIds.fmOne))
                makeDeselection(wbOptTwo, wbMathOpt2, requireView().findViewById(ViewIds.fmTwo))
                makeDeselection(wbOptThree, wbMathOpt3, requireView().findViewById(ViewIds.fmThree))
                makeDeselection(wbOptFour, wbMathOpt4, requireView().findViewById(ViewIds.fmFour))
                optOne = true
                optTwo = false
                optThree = false
                optFour = false
                // Clearing in place also empties the list held by any earlier entry, because both
                // are the same object.
                ansList.clear()
                ansList.add(data.options!![0]!!.id!!)
                val answersType: AnswersType = AnswersType()
                answersType.type = data.questionType
                answersType.answer = ansList
                // The entry has no status or time yet; the Previous and Next handlers add them.
                MainQuizActivity.answerMap[data.id] = answersType
            } else {
                makeDeselection(wbOptOne, wbMathOpt1, requireView().findViewById(ViewIds.fmOne))
                makeDeselection(wbOptTwo, wbMathOpt2, requireView().findViewById(ViewIds.fmTwo))
                makeDeselection(wbOptThree, wbMathOpt3, requireView().findViewById(ViewIds.fmThree))
                makeDeselection(wbOptFour, wbMathOpt4, requireView().findViewById(ViewIds.fmFour))
                optOne = false
                optTwo = false
                optThree = false
                optFour = false
                // ansList keeps the old id after removal; the next selection clears it first.
                MainQuizActivity.answerMap.remove(data.id)
            }
        }
        // Same toggle as option one, applied to options[1] and fmTwo.
        requireView().findViewById<LinearLayout>(ViewIds.option2_web).setOnClickListener {
            if (!optTwo) {
                makeDeselection(wbOptOne, wbMathOpt1, requireView().findViewById(ViewIds.fmOne))
                makeSelection(wbOptTwo, wbMathOpt2, requireView().findViewById(ViewIds.fmTwo))
                makeDeselection(wbOptThree, wbMathOpt3, requireView().findViewById(ViewIds.fmThree))
                makeDeselection(wbOptFour, wbMathOpt4, requireView().findViewById(ViewIds.fmFour))
                optOne = false
                optTwo = true
                optThree = false
                optFour = false
                ansList.clear()
                ansList.add(data.options!![1]!!.id!!)
                val answersType: AnswersType = AnswersType()
                answersType.type = data.questionType
                answersType.answer = ansList
                MainQuizActivity.answerMap[data.id] = answersType
            } else {
                makeDeselection(wbOptOne, wbMathOpt1, requireView().findViewById(ViewIds.fmOne))
                makeDeselection(wbOptTwo, wbMathOpt2, requireView().findViewById(ViewIds.fmTwo))
                makeDeselection(wbOptThree, wbMathOpt3, requireView().findViewById(ViewIds.fmThree))
                makeDeselection(wbOptFour, wbMathOpt4, requireView().findViewById(ViewIds.fmFour))
                optOne = false
                optTwo = false
                optThree = false
                optFour = false
                MainQuizActivity.answerMap.remove(data.id)
            }
        }
        // Same toggle, applied to options[2] and fmThree.
        requireView().findViewById<LinearLayout>(ViewIds.option3_web).setOnClickListener {
            if (!optThree) {
                makeDeselection(wbOptOne, wbMathOpt1, requireView().findViewById(ViewIds.fmOne))
                makeDeselection(wbOptTwo, wbMathOpt2, requireView().findViewById(ViewIds.fmTwo))
                makeSelection(wbOptThree, wbMathOpt3, requireView().findViewById(ViewIds.fmThree))
                makeDeselection(wbOptFour, wbMathOpt4, requireView().findViewById(ViewIds.fmFour))
                optOne = false
                optTwo = false
                optThree = true
                optFour = false
                ansList.clear()
                ansList.add(data.options!![2]!!.id!!)
                val answersType: AnswersType = AnswersType()
                answersType.type = data.questionType
                answersType.answer = ansList
                MainQuizActivity.answerMap[data.id] = answersType
            } else {
                makeDeselection(wbOptOne, wbMathOpt1, requireView().findViewById(ViewIds.fmOne))
                makeDeselection(wbOptTwo, wbMathOpt2, requireView().findViewById(ViewIds.fmTwo))
                makeDeselection(wbOptThree, wbMathOpt3, requireView().findViewById(ViewIds.fmThree))
                makeDeselection(wbOptFour, wbMathOpt4, requireView().findViewById(ViewIds.fmFour))
                optOne = false
                optTwo = false
                optThree = false
                optFour = false
                MainQuizActivity.answerMap.remove(data.id)
            }
        }
        // Same toggle, applied to options[3] and fmFour.
        requireView().findViewById<LinearLayout>(ViewIds.option4_web).setOnClickListener {
            if (!optFour) {
                makeDeselection(wbOptOne, wbMathOpt1, requireView().findViewById(ViewIds.fmOne))
                makeDeselection(wbOptTwo, wbMathOpt2, requireView().findViewById(ViewIds.fmTwo))
                makeDeselection(wbOptThree, wbMathOpt3, requireView().findViewById(ViewIds.fmThree))
                makeSelection(wbOptFour, wbMathOpt4, requireView().findViewById(ViewIds.fmFour))
                optOne = false
                optTwo = false
                optThree = false
                optFour = true
                ansList.clear()
                ansList.add(data.options!![3]!!.id!!)
                val answersType: AnswersType = AnswersType()
                answersType.type = data.questionType
                answersType.answer = ansList
                MainQuizActivity.answerMap[data.id] = answersType
            } else {
                makeDeselection(wbOptOne, wbMathOpt1, requireView().findViewById(ViewIds.fmOne))
                makeDeselection(wbOptTwo, wbMathOpt2, requireView().findViewById(ViewIds.fmTwo))
                makeDeselection(wbOptThree, wbMathOpt3, requireView().findViewById(ViewIds.fmThree))
                makeDeselection(wbOptFour, wbMathOpt4, requireView().findViewById(ViewIds.fmFour))
                optOne = false
                optTwo = false
                optThree = false
                optFour = false
                MainQuizActivity.answerMap.remove(data.id)
            }
        }
    }

    fun showLatexView(str: String, view: MathView) {

    }

    /**
     * Marks an option as chosen only by painting its frame with correct_color; the WebView and
     * MathView arguments are left as they are.
     */
    fun makeSelection(webview: WebView, mathView: MathView, fmLayout: FrameLayout) {
        fmLayout.setBackgroundColor(resources.getColor(R.color.correct_color))
    }

    /**
     * Returns the frame to white; again, only the frame changes.
     */
    fun makeDeselection(webView: WebView, mathView: MathView, fmLayout: FrameLayout) {
        fmLayout.setBackgroundColor(resources.getColor(R.color.white))
    }

    /**
     * Before moving back, stamps the entry with a status and with the seconds since startTym.
     * Status is 1 when answered and MainQuizActivity.availability is true, 2 when answered and
     * availability is false, and 0 when the saved list is empty. With no entry nothing is stamped,
     * but postResponse still runs and sends empty options.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PreviousQueEvent) {
        if (MainQuizActivity.answerMap[data.id] != null) {
            if (!MainQuizActivity.answerMap[data.id]!!.answer!!.isEmpty()) {
                if (MainQuizActivity.availability) {
                    MainQuizActivity.answerMap[data.id]!!.status = 1
                } else {
                    MainQuizActivity.answerMap[data.id]!!.status = 2
                }
            } else {
                MainQuizActivity.answerMap[data.id]!!.status = 0
            }
            MainQuizActivity.answerMap[data.id]!!.time = MILLISECONDS.toSeconds(
                System.currentTimeMillis() - startTym
            )
        }
        postResponse()
    }

    /**
     * Same stamping as the Previous handler before moving forward, so either direction stores the
     * answer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NextQueEvent) {
        if (MainQuizActivity.answerMap[data.id] != null) {
            if (!MainQuizActivity.answerMap[data.id]!!.answer!!.isEmpty()) {
                if (MainQuizActivity.availability) {
                    MainQuizActivity.answerMap[data.id]!!.status = 1
                } else {
                    MainQuizActivity.answerMap[data.id]!!.status = 2
                }
            } else {
                MainQuizActivity.answerMap[data.id]!!.status = 0
            }
            MainQuizActivity.answerMap[data.id]!!.time = MILLISECONDS.toSeconds(
                System.currentTimeMillis() - startTym
            )
        }
        postResponse()
    }

    /**
     * Collects one upload per status-2 answer, in qIdList order. It then stores this question and,
     * once that store succeeds, finishes the quiz.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FinishEvent) {
        var observables: ArrayList<Observable<RespStoreQuizAnswer>> =
            ArrayList<Observable<RespStoreQuizAnswer>>()
        // Answers with status 2 were stored while offline and are uploaded before finishing
        for (i in 0 until MainQuizActivity.qIdList.size) {
            if (MainQuizActivity.answerMap[MainQuizActivity.qIdList[i]] != null) {
                if (MainQuizActivity.answerMap[MainQuizActivity.qIdList[i]]!!.status != null) {
                    if (MainQuizActivity.answerMap[MainQuizActivity.qIdList[i]]!!.status == 2) {
                        // Each request sends the saved token as a bearer header, or a single space
                        // when no token is saved.
                        val headerUrl: String =
                            "Bearer " + Prefs.getString("token", " ")
                        val reqStoreQuizAnswer: ReqStoreQuizAnswer =
                            ReqStoreQuizAnswer()
                        var options: ArrayList<String> =
                            ArrayList<String>()
                        // When the saved answer is null, the request is sent with only its default
                        // fields.
                        if (MainQuizActivity.answerMap[MainQuizActivity.qIdList[i]]!!.answer != null) {
                            // A Numeric answer sends its first list entry as the answer and no
                            // options. Every other type sends an empty answer and all saved ids as
                            // options. Example: Numeric ["42"] gives answer "42" and options [].
                            reqStoreQuizAnswer.answer =
                                if (MainQuizActivity.answerMap[MainQuizActivity.qIdList[i]]!!.type == "Numeric") {
                                    MainQuizActivity.answerMap[MainQuizActivity.qIdList[i]]!!.answer!![0]
                                } else {
                                    options.addAll(MainQuizActivity.answerMap[MainQuizActivity.qIdList[i]]!!.answer!!)
                                    ""
                                }
                            reqStoreQuizAnswer.attemptId = utils.currentAttemptId
                            reqStoreQuizAnswer.questionId = MainQuizActivity.qIdList[i]
                            reqStoreQuizAnswer.questionType =
                                MainQuizActivity.answerMap[MainQuizActivity.qIdList[i]]!!.type
                            reqStoreQuizAnswer.responseTime =
                                MainQuizActivity.answerMap[MainQuizActivity.qIdList[i]]!!.time!!
                            reqStoreQuizAnswer.quizId = utils.currentQuizId
                            reqStoreQuizAnswer.options = options
                        }
                        // Retrofit's RxJava Observables are cold, so nothing is sent until the zip
                        // below subscribes.
                        observables.add(retrofit.create(ListingApiService::class.java)
                            .saveOfflineResponse(headerUrl, reqStoreQuizAnswer))
                    }
                }
            }
        }
        // The finish call waits for every status-2 upload: with none pending it goes straight to
        // storing this question; otherwise zip emits once every upload has returned. If any upload
        // fails, the student is told, `finish` stays false and the quiz is not finished from this
        // event; finishing again sends the uploads again.
        if (observables.isEmpty()) {
            finish = true
            postResponse()
        } else {
            // The zipper ignores the responses and only logs. zip waits for one item from each
            // upload, and the first error from any of them goes to the error handler instead. Work
            // is subscribed on the io scheduler and observed on the main thread, so postResponse
            // and showError run there.
            Observable.zip(observables, { x -> Log.i("offlinesync", "success1") })
                .subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread())
                .subscribe({
                    finish = true
                    postResponse()
                }, { e ->
                    Log.i("offlinesync", "failed")
                    utils.showError("Could not finish the quiz, please try again")
                })
        }
    }

    /**
     * Events reach this fragment only between onStart and onStop. Every started instance receives
     * them and posts its own question.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Posts one saved answer with a bearer header and returns an Observable, so the uploads can be
     * zipped.
     */
    interface ListingApiService {
        @POST("attempt/response/submit")
        fun saveOfflineResponse(
            @Header("Authorization") header: String,
            @Body body: ReqStoreQuizAnswer,
        ): Observable<RespStoreQuizAnswer>
    }

    /**
     * While the fragment's menu is visible, an interval adds one to timeTaken every second on the
     * main thread; when hidden, clear disposes it. Example: five seconds visible from the start
     * moves timeTaken from 1 to 6.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        if (menuVisible) {
            val disposable: Disposable = Observable.interval(
                1,
                TimeUnit.SECONDS
            ).observeOn(AndroidSchedulers.mainThread()).subscribe {
                timeTaken += 1
            }
            compositeDisposable.add(disposable)
        } else {
            compositeDisposable.clear()
        }
        super.setMenuVisibility(menuVisible)
    }

    /**
     * Sends this question's saved choice. The answer field is always empty and the option ids go
     * in options, which stay empty when there is no entry. The cast needs the saved list to be an
     * ArrayList, as ansList is when created in onViewCreated.
     */
    fun postResponse() {
        var options: ArrayList<String> = ArrayList<String>()
        if (!MainQuizActivity.answerMap.isEmpty() && MainQuizActivity.answerMap[data.id] != null) {
            if (MainQuizActivity.answerMap[data.id]!!.answer != null) {
                options = MainQuizActivity.answerMap[data.id]!!.answer as ArrayList<String>
            }
        }
        val headerUrl: String =
            "Bearer " + Prefs.getString("token", " ")
        val reqStoreQuizAnswer: ReqStoreQuizAnswer =
            ReqStoreQuizAnswer()
        reqStoreQuizAnswer.answer = ""
        reqStoreQuizAnswer.attemptId = utils.currentAttemptId
        reqStoreQuizAnswer.questionId = data.id
        reqStoreQuizAnswer.questionType = data.questionType
        reqStoreQuizAnswer.responseTime = MILLISECONDS.toSeconds(
            System.currentTimeMillis() - startTym
        )
        reqStoreQuizAnswer.quizId = utils.currentQuizId
        reqStoreQuizAnswer.options = options
        userService.storeQuizAnswer(headerUrl, reqStoreQuizAnswer).enqueue(object : Callback<RespStoreQuizAnswer> {

            override fun onResponse(call: Call<RespStoreQuizAnswer>, response: Response<RespStoreQuizAnswer>) {
                // A non-200 reply is passed to onFailure, so a 500 marks the entry status 2 just
                // like a network error.
                if (response.code() != 200) onFailure(call, HttpException(response))
                if (response.code() == 200) {
                    // `finish` is cleared after a 200 here, or when the store is refused or fails.
                    if (finish) {
                        callFinishApi()
                        finish = false
                    }
                }
            }

            // A refused or failed store: the answer is sent again with the offline ones (status 2)
            // when the quiz is finished, and a finish asked for now is asked for again by the student.
            override fun onFailure(call: Call<RespStoreQuizAnswer>, t: Throwable) {
                Log.i("failed", "failed")
                // The safe call changes nothing when there is no entry, so a question with no
                // choice is not queued.
                MainQuizActivity.answerMap[data.id]?.status = 2
                if (finish) {
                    finish = false
                    utils.showError("Could not finish the quiz, please try again")
                }
            }
        })
    }

    /**
     * Builds the same request as postResponse, plus type "mobile", from this question's data; on a
     * 200 reply it leaves the quiz.
     */
    fun callFinishApi() {
        var options: ArrayList<String> = ArrayList<String>()
        if (!MainQuizActivity.answerMap.isEmpty() && MainQuizActivity.answerMap[data.id] != null) {
            if (MainQuizActivity.answerMap[data.id]!!.answer != null) {
                options = MainQuizActivity.answerMap[data.id]!!.answer as ArrayList<String>
            }
        }
        val headerUrl: String =
            "Bearer " + Prefs.getString("token", " ")
        val reqFinishQuiz: ReqFinishQuiz =
            ReqFinishQuiz()
        reqFinishQuiz.answer = ""
        reqFinishQuiz.attemptId = utils.currentAttemptId
        reqFinishQuiz.questionId = data.id
        reqFinishQuiz.questionType = data.questionType
        reqFinishQuiz.responseTime = MILLISECONDS.toSeconds(
            System.currentTimeMillis() - startTym
        )
        reqFinishQuiz.quizId = utils.currentQuizId
        reqFinishQuiz.options = options
        reqFinishQuiz.type = "mobile"
        userService.finishQuiz(headerUrl, reqFinishQuiz).enqueue(object : Callback<RespFinishQuiz> {

            override fun onResponse(call: Call<RespFinishQuiz>, response: Response<RespFinishQuiz>) {
                // As with the store call, a non-200 reply goes to onFailure, which shows the error
                // and leaves the quiz open.
                if (response.code() != 200) onFailure(call, HttpException(response))
                if (response.code() == 200) {
                    val bundle: Bundle = Bundle()
                    bundle.putString("callingactivity", "Quiz")
                    Prefs.putString("feedbacktype", "quiz")
                    qod_end_tym = System.currentTimeMillis()
                    // Minutes from the quiz start to now, truncated: 185,000 ms becomes 3.
                    val time = qod_end_tym - MainQuizActivity.qod_start_tym
                    val timetoQODReach = MILLISECONDS.toMinutes(time)
                    Prefs.putInt(Constants.QOD_TIME_SPENT, timetoQODReach.toInt())
                    // The daily activity is posted without waiting for its reply, so the quiz
                    // closes either way.
                    if (Prefs.getBoolean(Constants.IS_QOD, false)) {
                        callStoreDailyActivityApi()
                    }
                    // The analysis screen opens only while the fragment is attached;
                    // MainQuizActivity is finished in both cases.
                    if (context != null) {
                        utils.startNewActivity(context!!, bundle, QuizAnalysisActivity::class.java)
                    }
                    MainQuizActivity.getInstance().finish()
                }
            }

            override fun onFailure(call: Call<RespFinishQuiz>, t: Throwable) {
                Log.i("failed", "failed")
                utils.showError("Could not finish the quiz, please try again")
            }
        })
    }

    /**
     * Records the daily activity with the course from the "qodcourse" preference, type 1 and
     * today's date.
     */
    fun callStoreDailyActivityApi() {
        val reqStoreDailyActivity: ReqStoreDailyActivity =
            ReqStoreDailyActivity()
        reqStoreDailyActivity.courseId = Prefs.getString("qodcourse", "")
        reqStoreDailyActivity.dailyDoseType = 1
        val calen: Calendar = Calendar.getInstance()
        val sdf: java.text.SimpleDateFormat =
            java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US)
        // The date uses the device's default time zone; Locale.US keeps ASCII digits whatever the
        // device language.
        val clickdate: String = sdf.format(calen.time)
        reqStoreDailyActivity.date = clickdate
        var headerUrl: String =
            "Bearer " + Prefs.getString("token", " ")
        // Both the response and the failure are ignored, so this call never affects the finish
        // flow.
        userService.storeDailyActivity(headerUrl, reqStoreDailyActivity).enqueue(object : Callback<RespStoreDailyActivity> {
            override fun onResponse(call: Call<RespStoreDailyActivity>, response: Response<RespStoreDailyActivity>) {
            }

            override fun onFailure(call: Call<RespStoreDailyActivity>, t: Throwable) {
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The response clock restarts on every resume, so only the time since the latest resume is
        // sent.
        startTym = System.currentTimeMillis()
    }

    override fun onDestroy() {
        // Disposes any running interval before the fragment goes away.
        compositeDisposable.clear()
        super.onDestroy()
    }
}
