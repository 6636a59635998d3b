/*
 * Runs a timed quiz attempt on one screen. onCreate reads the time, the attempt limits and any
 * resumed answers from the intent, starts the countdown and asks the server for the questions; the
 * reply fills respData in subject order and shows the first question. previewQuestion draws
 * whichever question is at currentPos, while the option callbacks, the numeric field and the
 * previous and next handlers keep answerMap and the per-group counts in localCountHashMap within
 * the limits in countHashMap. Each move away from a question posts its answer with postResponse,
 * which marks the answer with status 2 when the server could not store it. Finishing, whether by
 * button, dialog or timeout, goes through finishQuiz, which bulk-sends those status 2 answers and
 * then calls callFinishApi, whose success opens the analysis screen and closes this one.
 */
package com.talnenia.connect.views.quiz

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.InputFilter
import android.text.InputFilter.LengthFilter
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import butterknife.BindView
import butterknife.ButterKnife
import com.chirm.connect.R
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.admin.utility.QuizEventListeners
import com.talnenia.connect.model.RespResumeQuiz
import com.talnenia.connect.model.quiz.AnswersType
import com.talnenia.connect.model.quiz.DataItem
import com.talnenia.connect.model.quiz.ReqFinishQuiz
import com.talnenia.connect.model.quiz.ReqQuizQuestion
import com.talnenia.connect.model.quiz.ReqStoreBulkResponse
import com.talnenia.connect.model.quiz.ReqStoreQuizAnswer
import com.talnenia.connect.model.quiz.RespFinishQuiz
import com.talnenia.connect.model.quiz.RespQuizQuestions
import com.talnenia.connect.model.quiz.RespStoreBulkResponse
import com.talnenia.connect.model.quiz.RespStoreQuizAnswer
import com.talnenia.connect.model.quiz.StoreResponseItem
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.parent.analysis.QuizAnalysisActivity
import com.talnenia.connect.utils.ChapterSelectListner
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.zoomwebview.ZoomWebViewActivity
import io.reactivex.Observable
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import katex.hourglass.`in`.mathlib.MathView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The casts this silences are the many `as HashMap<...>` and `as ArrayList<...>` casts of intent
 * extras and Any-valued maps. Generic element types are erased at runtime, so a value of the wrong
 * type passes the cast and only fails with ClassCastException where one of its elements is used.
 */
@Suppress("UNCHECKED_CAST")
class QuizActivity : AppCompatActivity() {

    // Utils - Instances are created on demand
    private val utils: Utils by inject()
    /**
     * Koin resolves it lazily on first use. previewQuestion asks it whether a question body is
     * already HTML, which decides between loading the body as it is and wrapping it through
     * utils.getHtmlString first.
     */
    private val detectHtml: DetectHtml by inject()
    /**
     * Taken when the activity object is built, not when the questions load. A successful
     * callFinishApi turns the time since then into whole minutes for Prefs; for example, 754,000
     * ms since then is stored as 12.
     */
    var qod_start_tym = System.currentTimeMillis()
    /**
     * Reset by previewQuestion each time a question is drawn. postResponse and callFinishApi send
     * the whole seconds since then as responseTime, so only the time on the current question is
     * measured.
     */
    var startTym: Long = 0
    /**
     * Remaining time in milliseconds, copied from the countdown on every tick.
     */
    var millisec: Long = 0
    /**
     * Starts as minutes, taken from "duration" (default 180) or, on resume, from "quiz_timer".
     * startQuizTimer multiplies it by 60000 in place, so afterwards it holds milliseconds; for
     * example, 30 becomes 1,800,000. For that reason startQuizTimer must run only once per
     * activity.
     */
    var minutes: Long = 0
    /**
     * Index into respData of the question on screen. Only previewQuestion changes it, and only to
     * an index in range; the answer handlers, postResponse and callFinishApi all read it rather
     * than the pager's item.
     */
    var currentPos: Int = 0
    /**
     * Working selection of option ids for the question on screen. MCQ loads copy the saved answer
     * into it and the option callbacks add or remove ids. Every change is copied into a fresh list
     * before it goes into answerMap, so answerMap never holds this list itself.
     */
    lateinit var ansList: MutableList<String>
    /**
     * Flat question list in display order. Until the question reply arrives it is the empty
     * ArrayList set in onCreate; callQuizQuestionsApi refills it, and its `as ArrayList<DataItem>`
     * casts rely on it being an ArrayList.
     */
    lateinit var respData: List<DataItem>
    /**
     * Built in onCreate on the same base URL as ApiUtils' client, with Gson conversion and the
     * RxJava2 call adapter. The call adapter is what lets an interface such as ListingApiService
     * return an Observable.
     */
    lateinit var retrofit: Retrofit
    @BindView(R.id.llNoInternet) lateinit var llNoInternet: LinearLayout
    @BindView(R.id.tvFinish) lateinit var tvFinish: TextView
    /**
     * wbQuestion and wbMathQue take turns: previewQuestion shows exactly one of them, the MathView
     * for LaTeX bodies and the WebView for all others.
     */
    @BindView(R.id.wbQuestion) lateinit var wbQuestion: WebView
    @BindView(R.id.wbMathQue) lateinit var wbMathQue: MathView
    /**
     * The numeric answer field, shown only for Numeric questions. Its text is what the previous
     * and next handlers save, and answerWatcher limits the digits after the decimal point.
     */
    @BindView(R.id.user_answer) lateinit var user_answer: EditText
    @BindView(R.id.llOptionsLayout) lateinit var llOptionsLayout: LinearLayout
    /**
     * que_prev and que_next turn the question pager; checkArrowsVisibility sets whether they are
     * visible.
     */
    @BindView(R.id.que_prev) lateinit var que_prev: RelativeLayout
    @BindView(R.id.que_next) lateinit var que_next: RelativeLayout
    /**
     * Sent as quizId when fetching the questions, and null if the intent has no "quiz_id". Answer
     * and finish requests use utils.currentQuizId instead.
     */
    var quiz_Id: String? = ""
    /**
     * Reset to false in onCreate and set only from a true "is2021" extra.
     */
    var is2021 = false
    /**
     * Attached to user_answer once, in onCreate.
     */
    var answerWatcher: TextWatcher? = null
    /**
     * Kept so that onDestroy can cancel the countdown; otherwise onFinish could still call
     * quizTimeOver after the screen is gone.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * One service serves every call made here: fetching the questions, storing single and bulk
     * answers, and finishing the quiz.
     */
    val userService: UserService = ApiUtils.getUserService()
    /**
     * The last successful question reply. Its quiz.isSuffle flag decides whether each group's
     * questions are shuffled.
     */
    var respQuizQuestions = RespQuizQuestions()
    var subNameList: ArrayList<String> = arrayListOf()
    /**
     * Ids of the loaded questions in served order; a repeated id is added only once.
     */
    var qIdList: ArrayList<String> = arrayListOf()
    /**
     * Attempt limits from the "quizcountmap" extra, keyed by section or subject id. Each value is
     * either one Int limit for the whole group or a map from question type to Int. For example,
     * {"A": 5, "B": {"Numeric": 5, "MCQ": -1}} allows five answered questions in A and five
     * Numeric ones in B.
     */
    var countHashMap = HashMap<String, Any>()
    /**
     * Subject names for the drawer, taken from "quizsubjectmap".
     */
    var subjectNameMap = HashMap<String, String>()
    /**
     * Group ids in the order the groups are shown. callQuizQuestionsApi rebuilds respData by
     * walking this list, so groups that are not listed are left out, and every listed id must have
     * questions in subMap.
     */
    var subjectIdList = ArrayList<String>()
    /**
     * Running count of answered questions, with the same shape per key as countHashMap: an Int, or
     * a map from question type to Int. It is seeded from resumed answers in onCreate, raised by
     * addNow, and lowered when an answered option question is cleared.
     */
    var localCountHashMap = HashMap<String, Any>()
    var localList = HashMap<String, ArrayList<String>>()
    /**
     * Answers keyed by question id. status is 1 once a question is answered on the device, and 2
     * when postResponse or callFinishApi could not store it; finishQuiz re-sends the status 2
     * answers. status is 0 when the answer is empty or the server refused it with 426.
     */
    var answerMap = HashMap<String, AnswersType>()
    /**
     * The three numerals lists are cleared and then filled from their extras in onCreate.
     */
    var phyNumeralsList: ArrayList<String> = arrayListOf()
    var chemNumeralsList: ArrayList<String> = arrayListOf()
    var mathsNumeralsList: ArrayList<String> = arrayListOf()
    /**
     * Limit map from the "jee_pattern_limit" extra, when that extra is present.
     */
    var limitMap = HashMap<String, Any>()
    /**
     * Questions per group id: the section id when a question has a sectionType, otherwise its
     * subject id. Each group is kept in served order or shuffled, and respData is rebuilt from
     * these lists.
     */
    var subMap = HashMap<String, List<DataItem>>()

    /**
     * Latch that makes the five-minute warning recolour the timer and show its message only once.
     */
    private var timeBelow5 = false

    // The question pager of quiz_drawer_layout: one page per question of respData, kept on the
    // question that previewQuestion shows. Its scroll view, the subject labels and the question grid
    // sit beside it.
    private val vp_questions: ViewPager get() = findViewById(R.id.vp_questions)
    /**
     * Like vp_questions, these getters look the view up on every read instead of holding it, so
     * they work only after setContentView.
     */
    private val nsv_scroll: NestedScrollView get() = findViewById(R.id.nsv_scroll)
    private val tvSubjectPrev: TextView get() = findViewById(R.id.tvSubjectPrev)
    private val rvGrid: RecyclerView get() = findViewById(R.id.rvGrid)
    /**
     * The activity itself, for calls that need a Context.
     */
    private val context: Context get() = this
    /**
     * Answer status and mark-for-review flags, keyed by question position.
     */
    val statusMap = HashMap<Int, Int>()
    /**
     * A set, so marking the same position twice keeps one entry. The clear-status dialog removes a
     * position, and cacheMarkReviewId stores the matching question ids.
     */
    val markReview = HashSet<Int>()

    // Called once the questions are loaded: the pager gets one page per question, and turning to
    // a page posts the answer on screen and shows that question.
    private fun setUpQuestionPager() {
        // ViewPagerAdapter gets only the page count, respData.size; the question content lives in
        // the shared views outside the pager.
        vp_questions.adapter = ViewPagerAdapter(respData.size)
        vp_questions.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Set on the ViewPagerAdapter class rather than on an instance, and read by the
                // status dialog in onCreate. questionNumber is one-based, so page 4 shows as
                // question 5.
                ViewPagerAdapter.selectedPosition = position
                ViewPagerAdapter.questionNumber = position + 1
                // When the page turns, currentPos still names the old question, so
                // storeLocalResponse posts that answer before drawing the new page. A page that
                // already equals currentPos is skipped.
                if (position != currentPos) storeLocalResponse(position)
            }
        })
        // The question grid scrolls sideways; the arrow handlers scroll it to the row of the
        // question they turn to.
        rvGrid.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // Runs after the adapter is set, so the subject label shows the subject of page 0.
        updateSelectedSubjectNext()
    }

    /**
     * Valid only after setUpQuestionPager has set the adapter; before that, casting the null
     * adapter throws.
     */
    private fun getPagerAdapter(): ViewPagerAdapter = vp_questions.adapter as ViewPagerAdapter

    /**
     * Prev names the subject of the page before the current one, and Next names the subject of the
     * current page. On page 0, Prev asks for -1, which updateSelectedSubject ignores.
     */
    private fun updateSelectedSubjectPrev() = updateSelectedSubject(vp_questions.currentItem - 1)

    private fun updateSelectedSubjectNext() = updateSelectedSubject(vp_questions.currentItem)

    private fun updateSelectedSubject(pos: Int) {
        // Out-of-range positions leave the label unchanged instead of throwing.
        if (pos in respData.indices)
            findViewById<TextView>(R.id.tvSubject).text = respData[pos].subjectId?.subjectName
    }

    // With subject headers in the grid, a question's grid row is its position plus the headers
    // before it (one for each subject up to and including its own).
    private fun getStickyHeaderPrev(pos: Int, withHeader: Boolean): Int =
        if (withHeader && pos in respData.indices) pos + respData.take(pos + 1).map { it.subjectId?.subjectName }.distinct().size else pos

    /**
     * Gives the row of the question after pos. With subjects A, A, B, B, getStickyHeaderPrev(2)
     * takes A, A, B (two distinct names) and returns row 4, and getStickyHeaderNext(1) gives the
     * same 4. For the last question, pos + 1 is out of range and comes back unchanged, with no
     * headers added.
     */
    private fun getStickyHeaderNext(pos: Int, withHeader: Boolean): Int = getStickyHeaderPrev(pos + 1, withHeader)

    /**
     * The back arrow also stays visible while the grid is scrolled past its first row, even on the
     * first question. The next arrow hides only on the last question.
     */
    private fun checkArrowsVisibility(layoutManager: LinearLayoutManager) {
        que_prev.visibility = if (layoutManager.findFirstVisibleItemPosition() > 0 || vp_questions.currentItem > 0) View.VISIBLE else View.INVISIBLE
        que_next.visibility = if (vp_questions.currentItem < respData.size - 1) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Needs the LinearLayoutManager that setUpQuestionPager puts on rvGrid.
     */
    private fun setStatusNextPrev() = checkArrowsVisibility(rvGrid.layoutManager as LinearLayoutManager)

    // Keeps the ids of the questions marked for review, so a resumed quiz can read them back.
    private fun cacheMarkReviewId() = Hawk.put("markreview", markReview.filter { it in respData.indices }.map { respData[it].id })

    /**
     * "back" redraws the pager's current question, which is used after its status is cleared; any
     * other value draws the following question. The pager itself is not turned.
     */
    private fun showNextItem(direction: String) =
        previewQuestion(if (direction == "back") vp_questions.currentItem else vp_questions.currentItem + 1)

    // "Submit" of the finish dialog: closes it and submits the quiz.
    private fun onClick(view: View, pager: ViewPager, dialog: AlertDialog) {
        // Hides the keyboard using the window token of the view passed in, here tvFinish.
        hideKeyboard(view)
        dialog.dismiss()
        // Submission starts at once; the dialog is already gone before finishQuiz's network calls
        // begin.
        finishQuiz()
    }

    // onCreate reads the quiz state from the intent, fills the answer and count maps, and sets up
    // the Retrofit client, the drawer and the click listeners.



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the quiz out of screenshots, screen recordings and the recent-apps
        // preview.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.quiz_drawer_layout)
        // Must come after setContentView, because ButterKnife looks up the @BindView ids in the
        // layout just set.
        ButterKnife.bind(this)
        // These lists start empty, so the extras below are their only source.
        phyNumeralsList.clear()
        chemNumeralsList.clear()
        mathsNumeralsList.clear()
        is2021 = false
        respData = ArrayList()
        ansList = ArrayList<String>()

        // Only a true extra is copied, so is2021 stays false otherwise.
        if(intent.getBooleanExtra("is2021", false))
            is2021 = intent.getBooleanExtra("is2021", false)

        // Each extra is fetched twice, once for the null test and once for the cast. The cast does
        // not check element types, so a map of the wrong shape fails only when its values are
        // used.
        if(intent.getSerializableExtra("jee_pattern_limit")!= null)
        limitMap = intent.getSerializableExtra("jee_pattern_limit") as HashMap<String, Any>

        if(intent.getSerializableExtra("phynumeralsarray")!= null)
            phyNumeralsList.addAll(intent.getSerializableExtra("phynumeralsarray") as ArrayList<String>)
        if(intent.getSerializableExtra("chemnumeralsarray")!= null)
            chemNumeralsList.addAll(intent.getSerializableExtra("chemnumeralsarray") as ArrayList<String>)
        if(intent.getSerializableExtra("mathsnumeralsarray")!= null)
            mathsNumeralsList.addAll(intent.getSerializableExtra("mathsnumeralsarray") as ArrayList<String>)

        if(intent.getSerializableExtra("quizcountmap")!= null)
            countHashMap = intent.getSerializableExtra("quizcountmap") as HashMap<String, Any>

        if(intent.getSerializableExtra("quizsubjectmap")!= null)
            subjectNameMap = intent.getSerializableExtra("quizsubjectmap") as HashMap<String, String>

        if(intent.getSerializableExtra("quizsubjectlist")!= null)
            subjectIdList = intent.getSerializableExtra("quizsubjectlist") as ArrayList<String>

        quiz_Id = intent.getStringExtra("quiz_id")
        // Quiz length in minutes, with 180 as the default when "duration" is absent.
        minutes = intent.getLongExtra("duration", 180)
        var optionsAnswerMap = arrayListOf<RespResumeQuiz>()
        // An extra literally named "false" holding the string "true" marks a resumed attempt:
        // answers come from "option_list" and the remaining time from "quiz_timer". That time
        // defaults to 0, and a countdown of 0 ms finishes at once and opens the time-over dialog.
        if (intent.getStringExtra("false") == "true") {
            optionsAnswerMap =
                intent.getSerializableExtra("option_list") as ArrayList<RespResumeQuiz>
            // Also in minutes, since startQuizTimer converts whatever value is here.
            minutes = intent.getLongExtra("quiz_timer", 0)
            if (optionsAnswerMap.isNotEmpty()) {
                // Only the first resume record is read; its responses seed answerMap and the
                // counts.
                val responses = optionsAnswerMap[0].responses
                if (!responses.isNullOrEmpty())
                    for (i_ in 0 until responses.size) {
                        val answersType = AnswersType()
                        // Every restored answer counts as answered on the device (status 1), so
                        // finishQuiz will not re-send it unless a later post fails.
                        answersType.status = 1
                        // A null response element throws here.
                        val item = responses[i_]!!
                        // There are three cases. A non-empty options list becomes an option
                        // answer, and a null options list with a non-null answer becomes a Numeric
                        // answer. Anything else (an empty options list, or neither field) is
                        // skipped without touching the counts.
                        if (item.options != null) {
                            val options = item.options
                            if (!options.isNullOrEmpty()) {
                                answersType.answer = options
                                // Restored option answers are all labelled "MCQ", whatever the
                                // question's own type; postResponse and callFinishApi go by the
                                // type in respData instead.
                                answersType.type = "MCQ"
                            } else
                                continue
                        } else {
                            if (item.answer != null) {
                                val answer = item.answer
                                val answerList = ArrayList<String>()
                                answerList.add(answer!!)
                                answersType.answer = answerList
                                answersType.type = "Numeric"
                                answersType.status = 1
                            } else
                                continue
                        }
                        // A later response for the same question id replaces the earlier one in
                        // answerMap, but the count below is still raised once per response.
                        answerMap[item.questionId] = answersType
                        // Here the count key is subjectId's sectionId when it has a sectionType,
                        // otherwise its _id, and the type key is subjectId.questionType. The live
                        // handlers instead key by the question's sectionType._id or subject._id
                        // and by its own questionType.
                        val subjectKey =
                            if (item.subjectId!!.sectionType != null) item.subjectId!!.sectionId
                            else item.subjectId!!._id
                        // A null key, or a key with no limit in countHashMap, restores the answer
                        // without counting it.
                        if (subjectKey != null) {
                            // Whole-group limit: each restored answer raises the count by one, but
                            // never past the limit, and not at all when the limit is -1. With a
                            // limit of 3 and three answers already counted, a fourth leaves the
                            // count at 3.
                            if (countHashMap[subjectKey] is Int) {
                                val totalQuestion = countHashMap[subjectKey] as Int
                                var subjectAttemptedCount =
                                    if (localCountHashMap[subjectKey] == null) 0 else (localCountHashMap[subjectKey] as Int)
                                if (totalQuestion != -1) {
                                    if (subjectAttemptedCount < totalQuestion) {
                                        subjectAttemptedCount++
                                        localCountHashMap[subjectKey] = subjectAttemptedCount
                                    }
                                }
                            } else if (countHashMap[subjectKey] is java.util.HashMap<*, *>) {
                                val questionTypeKey = item.subjectId!!.questionType

                                if ((countHashMap[subjectKey] as java.util.HashMap<String, Any?>)?.get(
                                        questionTypeKey
                                    ) != null
                                ) {

                                    // Starts from 0 when no count exists yet for this group or
                                    // type.
                                    var subjectAttemptedCount: Int =
                                        if ((localCountHashMap[subjectKey] as java.util.HashMap<String, Any?>?)?.get(
                                                questionTypeKey
                                            ) == null
                                        ) 0 else ((localCountHashMap[subjectKey] as java.util.HashMap<String, Any?>?)?.get(
                                            questionTypeKey
                                        ) as Int)

                                    val totalQuestion: Int = (countHashMap[subjectKey] as java.util.HashMap<String, Any?>)?.get(
                                        questionTypeKey
                                    ) as Int

                                    if (totalQuestion != -1) {
                                        if (subjectAttemptedCount < totalQuestion) {
                                            subjectAttemptedCount++
                                            var tempCountHashMap =
                                                localCountHashMap[subjectKey] as HashMap<String, Any?>? ?: HashMap<String, Any?>()
                                            tempCountHashMap[questionTypeKey as String] =
                                                subjectAttemptedCount
                                            localCountHashMap[subjectKey] = tempCountHashMap
                                        }
                                    }
                                }
                            }
                        }
                    }
            }
        }

        // A second Retrofit instance that shares only the base URL of ApiUtils' client; the
        // requests in this class all go through userService.
        this.retrofit = Retrofit.Builder()
            .baseUrl(ApiUtils.getRetrofit().baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        // The question request is asynchronous and the countdown starts right after it, so time
        // runs while the questions load.
        callQuizQuestionsApi()
        startQuizTimer()

        // While locked closed, the drawer cannot be swiped open; openQuizDrawer opens it from
        // code, which the lock still allows.
        findViewById<DrawerLayout>(com.connect.talnenia.R.id.dl_quiz_drawer)
            .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        findViewById<DrawerLayout>(com.connect.talnenia.R.id.dl_quiz_drawer)
            .addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            // Unlocking while the drawer is open lets the user swipe it shut; closing it locks it
            // again.
            override fun onDrawerOpened(drawerView: View) {
                findViewById<DrawerLayout>(com.connect.talnenia.R.id.dl_quiz_drawer)
                    .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            }

            override fun onDrawerClosed(drawerView: View) {
                findViewById<DrawerLayout>(com.connect.talnenia.R.id.dl_quiz_drawer)
                    .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })

        que_prev.setOnClickListener {
            // fling(0) stops any fling in progress, and the question view then scrolls back to its
            // top.
            nsv_scroll.fling(0)
            nsv_scroll.smoothScrollTo(0, 0)
            // Applies only on the first page, where Prev asks for -1 and so changes nothing.
            if ((vp_questions.currentItem + 1) == 1)
                updateSelectedSubjectPrev()
            // Turns without animation. ViewPager clamps -1 to 0, so on the first page this does
            // nothing; otherwise onPageSelected posts the answer being left and draws the new
            // page.
            vp_questions.setCurrentItem(vp_questions.currentItem - 1, false)
            // Const.isStickyHeaderVisible switches the grid between plain rows and rows with
            // subject headers. With headers, tvSubjectPrev shows the new question's subject, the
            // arrows are refreshed, and the target row counts the headers.
            val pos: Int = if (Const.isStickyHeaderVisible) {
                tvSubjectPrev.text = respData[vp_questions.currentItem].subjectId!!.subjectName
                val linearLayoutManager =
                    rvGrid.layoutManager as LinearLayoutManager?
                checkArrowsVisibility(
                    linearLayoutManager!!
                )
                // For example, subjects A, A, B, B with new item 2 give row 4.
                getStickyHeaderPrev(vp_questions.currentItem, true)
            } else vp_questions.currentItem
            // Without headers, the row is the item index itself.
            rvGrid.scrollToPosition(pos)
        }

        que_next.setOnClickListener {
            // Same pattern as the back arrow: reset the scroll, turn the pager (which clamps at
            // the last page), then refresh the labels and the grid.
            if (vp_questions!!.currentItem != respData.size) {
                nsv_scroll.fling(0)
                nsv_scroll.smoothScrollTo(0, 0)
                vp_questions.setCurrentItem(vp_questions.currentItem + 1, false)
                // tvSubjectPrev holds the subject of the question before the new one, or nothing
                // on the first question.
                if (vp_questions.currentItem == 0) tvSubjectPrev.setText("")
                else tvSubjectPrev.text = respData.get(
                    vp_questions.currentItem - 1
                ).subjectId!!.subjectName
                updateSelectedSubjectNext()
                val pos: Int = if (Const.isStickyHeaderVisible) {
                    val linearLayoutManager =
                        rvGrid.layoutManager as LinearLayoutManager?
                    checkArrowsVisibility(
                        linearLayoutManager!!
                    )
                    // getStickyHeaderNext(item - 1) equals getStickyHeaderPrev(item); with
                    // subjects A, A, B, B and item 2, that is row 4.
                    getStickyHeaderNext(vp_questions.currentItem - 1, true)
                } else (vp_questions.currentItem)
                // The grid then scrolls to one row before that, so row 4 becomes 3. Without
                // headers, item 2 becomes 1 and 0 stays 0.
                rvGrid.scrollToPosition(if (pos > 0) pos - 1 else pos)
            }
        }

        // The Next/Finish text button goes through onNextClick, which saves and posts the answer
        // and then redraws through previewQuestion instead of turning the pager.
        findViewById<View>(R.id.tvQueNext).setOnClickListener { onNextClick(it) }

        // Confirmation dialog: the tvReview view submits through onClick, and tvNo only closes the
        // dialog.
        tvFinish.setOnClickListener {
            val builder = AlertDialog.Builder(this@QuizActivity)
            val customLayout = layoutInflater.inflate(R.layout.dialog_submit_quiz, null)
            builder.setView(customLayout)
            val dialog = builder.create()
            // A transparent window background lets the dialog layout's own shape show.
            if (dialog.getWindow() != null) {
                dialog.getWindow()!!.setBackgroundDrawable(
                    ColorDrawable(
                        Color.TRANSPARENT
                    )
                )
            }
            var tvNo = customLayout.findViewById<TextView>(R.id.tvNo)
            customLayout.findViewById<View>(R.id.tvReview).setOnClickListener {
                onClick(
                    tvFinish,
                    vp_questions,
                    dialog
                )
            }
            // The dialog's window is sized only after show, once it exists.
            dialog.show()
            val attrib = dialog.window!!.attributes
            attrib.format = PixelFormat.TRANSLUCENT
            val window = dialog.window
            attrib.width = WindowManager.LayoutParams.WRAP_CONTENT
            attrib.height = WindowManager.LayoutParams.WRAP_CONTENT
            // The width is this margin plus tvFinish's left offset from
            // AppUtility.getRelativeLeft, so a button 600 px from the left gives a dialog 642 px
            // wide. setLayout replaces the WRAP_CONTENT width set on attrib.
            val margin = 42
            val window_Width =
                margin +
                        AppUtility.getRelativeLeft(
                            tvFinish
                        )
            window!!.setLayout(
                window_Width,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            tvNo.setOnClickListener { dialog.dismiss() }
        }

        // Limits the digits after the decimal point and records that count in
        // QuizAnswerWatcher.afterDecimalLength, which is reset to 0 on every change.
        answerWatcher = object : QuizAnswerWatcher() {

            override fun afterTextChanged(s: Editable) {
                // When the scroll view is not scrolled sideways, each edit returns it to the top.
                if (nsv_scroll.scrollX == 0) nsv_scroll.scrollTo(0, 0)
                QuizAnswerWatcher.afterDecimalLength = 0
                if (s.toString().contains(".")) {
                    // Up to four fractional digits only update the recorded count; for example,
                    // "12.345" gives 3. At five or more, a LengthFilter of dot index + 6 is put on
                    // the text, so "1.23456" is capped at its current 7 characters. With the dot
                    // at index 5, as in "12345.67890", the recorded count becomes 6.
                    val totalLength = s.toString().indexOf(".") + 6
                    val fractionalLength = s.toString().length - s.toString()
                        .indexOf(".") - 1
                    if (fractionalLength <= 4) {
                        QuizAnswerWatcher.afterDecimalLength = fractionalLength
                    } else {
                        s.filters = arrayOf<InputFilter>(LengthFilter(totalLength))
                        if (s.toString().indexOf(".") == 5)
                            afterDecimalLength = 6
                    }
                }
            }
        }
        // Added only once, so previewQuestion's setText and clear calls also pass through this
        // watcher.
        user_answer.addTextChangedListener(answerWatcher)

        // Clears the status of the selected page. On yes, the position loses its status and review
        // mark, the stored review ids are rewritten, and the same question is redrawn.
        findViewById<ImageView>(com.connect.talnenia.R.id.imgStatus).setOnClickListener {
            // Uses the pager's last selected page and its one-based number, as recorded by
            // onPageSelected.
            val pos = ViewPagerAdapter.selectedPosition
            val title = AppUtility.createWindowTitle(
                this@QuizActivity,
                ViewPagerAdapter.questionNumber, context.resources.getString(R.string.mark_review)
            )
            val builder = AlertDialog.Builder(this@QuizActivity)
            builder.setCustomTitle(title)
            builder.setMessage(context.resources.getString(R.string.clear_status_msg))
                .setCancelable(false)
                .setPositiveButton(
                    context.resources.getString(R.string.yes)
                ) { dialog: DialogInterface?, id: Int ->
                    getPagerAdapter().notifyDataSetChanged()
                    statusMap.remove(
                        pos
                    )
                    markReview.remove(pos)
                    // Rewritten after the removal so the stored ids match markReview.
                    cacheMarkReviewId()
                    // The arrows are refreshed only in the header layout.
                    if (Const.isStickyHeaderVisible)
                        setStatusNextPrev()
                    showNextItem("back")
                }
                .setNegativeButton(
                    context.resources.getString(R.string.no)
                ) { dialog: DialogInterface, _: Int -> dialog.cancel() }
            val alert = builder.create()
            alert.show()
            val attrib = alert.window!!.attributes
            val window = alert.window
            attrib.format = PixelFormat.TRANSLUCENT
            // A fixed size from dimension resources, applied after show for the same reason as in
            // the finish dialog.
            attrib.width = context.resources.getDimensionPixelSize(
                R.dimen._busy_popup_w
            )
            attrib.height = context.resources.getDimensionPixelSize(
                R.dimen._status_popup_h
            )
            window!!.attributes = attrib
        }
    }

    // Click handlers for the previous and next buttons. They save the typed numeric answer, show the
    // attempt limit of the question's section or subject when no more answers may be added, update
    // the answer status and move between questions.
    private fun onPreviousClick(view: View) {

        // The keyboard is closed with the tapped view's window token before anything else.
        hideKeyboard(view)
        // Only a typed numeric answer has to be saved here; option answers are written to
        // answerMap as soon as they are tapped.
        if (respData[currentPos].questionType == "Numeric") {
            val answerType = AnswersType()
            var answer_type = AnswersType()
            answerType.type = respData[currentPos].questionType
            // The new answer is the field's text as a one-element list. answer_type keeps the
            // previous answer, or an empty list when there is none, for the count check.
            answerType.answer = arrayListOf(user_answer.text.toString())
            if (answerMap[respData[currentPos].id] != null) {
                answer_type = answerMap[respData[currentPos].id]!!
            } else {
                answer_type.answer = arrayListOf()
            }

            // Stored before the limit check because addNow reads the new answer from answerMap; if
            // the limit refuses a non-blank answer, the branch below removes it again.
            answerMap[respData[currentPos].id] = answerType

            // An already answered question may always be changed, since that does not add to the
            // count; an unanswered one needs canAdd. With a limit of 5 and 5 already answered, a
            // first answer here is refused.
            if (!answer_type.answer.isNullOrEmpty() || canAdd()) {
                // addNow raises the count only when the old answer was empty and the new one is
                // not.
                addNow(answer_type, answerType)
            } else if (user_answer.text.isNotBlank()) {
                user_answer.text.clear()
                answerMap.remove(respData[currentPos].id)
                if (respData[currentPos].sectionType != null) {
                    if (countHashMap[respData[currentPos].sectionType!!._id] != null &&
                        countHashMap[respData[currentPos].sectionType!!._id] is Int
                    ) {
                        showDialog(
                            "You can only attempt ${countHashMap[respData[currentPos].sectionType!!._id] as Int}  questions in this section. To attempt this question, please clear answer from attempted questions in this section and re-attempt."
                        )
                    } else if (
                        countHashMap[respData[currentPos].sectionType!!._id] != null &&
                        countHashMap[respData[currentPos].sectionType!!._id] is HashMap<*, *>
                    ) {
                        if ((countHashMap[respData[currentPos].sectionType!!._id] as HashMap<*, *>)[respData[currentPos].questionType] != null) {
                            showDialog(
                                "You can only attempt ${
                                    (countHashMap[respData[currentPos].sectionType!!._id] as HashMap<*, *>)[respData[currentPos].questionType] as Int
                                }  questions in this section. To attempt this question, please clear answer from attempted  questions in this section and re-attempt."
                            )
                        }
                    }
                } else {
                    if (countHashMap[respData[currentPos].subject!!._id] != null &&
                        countHashMap[respData[currentPos].subject!!._id] is Int
                    ) {
                        showDialog(
                            "You can only attempt ${countHashMap[respData[currentPos].subject!!._id] as Int}  questions in this section. To attempt this question, please clear answer from attempted questions in this section and re-attempt."
                        )
                    } else if (
                        countHashMap[respData[currentPos].subject!!._id] != null &&
                        countHashMap[respData[currentPos].subject!!._id] is HashMap<*, *>
                    ) {
                        if ((countHashMap[respData[currentPos].subject!!._id] as HashMap<*, *>)[respData[currentPos].questionType] != null) {
                            showDialog(
                                "You can only attempt ${
                                    (countHashMap[respData[currentPos].subject!!._id] as HashMap<*, *>)[respData[currentPos].questionType] as Int
                                }  questions in this section. To attempt this question, please clear answer from attempted  questions in this section and re-attempt."
                            )
                        }
                    }
                }
            }

        }

        // The connectivity check runs in the background and only toggles the no-internet strip; it
        // does not hold back the post below.
        checkInternetStatus()

        // Sets status 1 for a non-empty answer and 0 for an empty one; postResponse's reply may
        // then change it to 2 or 0.
        if (answerMap[respData[currentPos].id] != null) {
            if (answerMap[respData[currentPos].id]!!.answer!!.isNotEmpty()) {
                answerMap[respData[currentPos].id]?.status = 1
            } else {
                answerMap[respData[currentPos].id]?.status = 0
            }
        }

        // Posted while currentPos still names this question. previewQuestion then ignores -1, so
        // on the first question the screen stays where it is.
        postResponse(currentPos)
        previewQuestion(currentPos - 1)
    }

    private fun onNextClick(view: View) {

        hideKeyboard(view)
        // Same save and limit check as in onPreviousClick.
        if (respData[currentPos].questionType == "Numeric") {
            val answerType = AnswersType()
            var answer_type = AnswersType()
            answerType.type = respData[currentPos].questionType
            answerType.answer = arrayListOf(user_answer.text.toString())
            if (answerMap[respData[currentPos].id] != null) {
                answer_type = answerMap[respData[currentPos].id]!!
            } else {
                answer_type.answer = arrayListOf()
            }
            // Stored before the check so that addNow can see it.
            answerMap[respData[currentPos].id] = answerType

            if (!answer_type.answer.isNullOrEmpty() || canAdd()) {
                addNow(answer_type, answerType)
            } else if (user_answer.text.isNotBlank()) {
                user_answer.text.clear()
                answerMap.remove(respData[currentPos].id)
                if (respData[currentPos].sectionType != null) {
                    if (countHashMap[respData[currentPos].sectionType!!._id] != null &&
                        countHashMap[respData[currentPos].sectionType!!._id] is Int
                    ) {
                        showDialog(
                            "You can only attempt ${countHashMap[respData[currentPos].sectionType!!._id] as Int}  questions in this section. To attempt this question, please clear answer from attempted questions in this section and re-attempt."
                        )
                    } else if (
                        countHashMap[respData[currentPos].sectionType!!._id] != null &&
                        countHashMap[respData[currentPos].sectionType!!._id] is HashMap<*, *>
                    ) {
                        if ((countHashMap[respData[currentPos].sectionType!!._id] as HashMap<*, *>)[respData[currentPos].questionType] != null) {
                            showDialog(
                                "You can only attempt ${
                                    (countHashMap[respData[currentPos].sectionType!!._id] as HashMap<*, *>)[respData[currentPos].questionType] as Int
                                }  questions in this section. To attempt this question, please clear answer from attempted  questions in this section and re-attempt."
                            )
                        }
                    }
                } else {
                    if (countHashMap[respData[currentPos].subject!!._id] != null &&
                        countHashMap[respData[currentPos].subject!!._id] is Int
                    ) {
                        showDialog(
                            "You can only attempt ${countHashMap[respData[currentPos].subject!!._id] as Int}  questions in this section. To attempt this question, please clear answer from attempted questions in this section and re-attempt."
                        )
                    } else if (
                        countHashMap[respData[currentPos].subject!!._id] != null &&
                        countHashMap[respData[currentPos].subject!!._id] is HashMap<*, *>
                    ) {
                        if ((countHashMap[respData[currentPos].subject!!._id] as HashMap<*, *>)[respData[currentPos].questionType] != null) {
                            showDialog(
                                "You can only attempt ${
                                    (countHashMap[respData[currentPos].subject!!._id] as HashMap<*, *>)[respData[currentPos].questionType] as Int
                                }  questions in this section. To attempt this question, please clear answer from attempted  questions in this section and re-attempt."
                            )
                        }
                    }
                }
            }
        }

        checkInternetStatus()

        if (answerMap[respData[currentPos].id] != null) {
            if (answerMap[respData[currentPos].id]!!.answer!!.isNotEmpty()) {
                answerMap[respData[currentPos].id]?.status = 1
            } else {
                answerMap[respData[currentPos].id]?.status = 0
            }
        }

        // The button reads "Finish" only on the last question, as set by previewQuestion. There,
        // the confirmation dialog replaces posting, and submission goes through finishQuiz.
        if (findViewById<TextView>(R.id.tvQueNext).text == "Finish") {
            showFinishDialog("Are you sure you want to FINISH quiz?", "Yes", "No")
        } else {
            postResponse(currentPos)
            // Posted before moving, as in onPreviousClick; the pager keeps its own page.
            previewQuestion(currentPos + 1)
        }
    }


    /**
     * Shows the same confirmation as the last question's Finish button.
     */
    private fun buttonClick(v: View?) {
        showFinishDialog("Are you sure you want to FINISH quiz?", "Yes", "No")
    }

    // Counts a question as answered for its section (or subject) when it goes from no answer to an answer.
    fun addNow(oldAnswersType: AnswersType, answersType: AnswersType) {
        // Picks the count key as canAdd does: the section id when the question has a sectionType,
        // otherwise the subject id. The shape of the limit then decides between a whole-group Int
        // count and a per-type map.
        if (respData[currentPos].sectionType != null) {
            if (countHashMap[respData[currentPos].sectionType!!._id] is Int) {
                // Counts only a change from empty to non-empty, reading the new answer from
                // answerMap, so callers must store it there first. Changing an answer from a to b
                // leaves the count alone.
                if ((answerMap[respData[currentPos].id] != null) && (oldAnswersType.answer!!.size == 0) && (answerMap[respData[currentPos].id]!!.answer!!.size > 0)) {
                    if (localCountHashMap[respData[currentPos].sectionType!!._id] != null) {
                        // For example, a stored count of 2 becomes 3; with no stored count, the
                        // count starts at 1.
                        var qCount = localCountHashMap[respData[currentPos].sectionType!!._id] as Int
                        localCountHashMap[respData[currentPos].sectionType!!._id!!] = qCount + 1
                    } else {
                        localCountHashMap[respData[currentPos].sectionType!!._id!!] = 1
                    }
                }
            } else if (countHashMap[respData[currentPos].sectionType!!._id] is HashMap<*, *>) {
                if ((answerMap[respData[currentPos].id] != null) && (oldAnswersType.answer!!.size == 0) && (answerMap[respData[currentPos].id]!!.answer!!.size > 0)) {
                    if (localCountHashMap[respData[currentPos].sectionType!!._id] != null) {
                        // The per-type map is updated in place. A type with no count starts from
                        // 0, so its first answer makes 1.
                        var qCount = localCountHashMap[respData[currentPos].sectionType!!._id] as HashMap<String, Any>
                        var countVal = qCount[respData[currentPos].questionType]
                        countVal = (countVal as Int? ?: 0) + 1
                        qCount[respData[currentPos].questionType as String] = countVal
                    } else {
                        // First answer in this group: a new map with this question type at 1.
                        val qHashMap: HashMap<String, Int> = hashMapOf(respData[currentPos].questionType as String to 1)
                        localCountHashMap[respData[currentPos].sectionType!!._id!!] = qHashMap
                    }
                }
            }
        } else {
            // Same rules, keyed by subject id, for questions without a sectionType.
            if (countHashMap[respData[currentPos].subject!!._id] is Int) {
                if ((answerMap[respData[currentPos].id] != null) && (oldAnswersType.answer!!.size == 0) && (answerMap[respData[currentPos].id]!!.answer!!.size > 0)) {
                    if (localCountHashMap[respData[currentPos].subject!!._id] != null) {
                        var qCount = localCountHashMap[respData[currentPos].subject!!._id] as Int
                        localCountHashMap[respData[currentPos].subject!!._id!!] = qCount + 1
                    } else {
                        localCountHashMap[respData[currentPos].subject!!._id!!] = 1
                    }
                }
            } else if (countHashMap[respData[currentPos].subject!!._id] is HashMap<*, *>) {

                if ((answerMap[respData[currentPos].id] != null) && (oldAnswersType.answer!!.size == 0) && (answerMap[respData[currentPos].id]!!.answer!!.size > 0)) {
                    if (localCountHashMap[respData[currentPos].subject!!._id] != null) {
                        var qCount = localCountHashMap[respData[currentPos].subject!!._id] as HashMap<String, Any>
                        var countVal = qCount[respData[currentPos].questionType]
                        countVal = (countVal as Int? ?: 0) + 1
                        qCount[respData[currentPos].questionType as String] = countVal
                    } else {
                        val qHashMap: HashMap<String, Int> = hashMapOf(respData[currentPos].questionType as String to 1)
                        localCountHashMap[respData[currentPos].subject!!._id!!] = qHashMap
                    }
                }
            }

        }

    }

    // A limit of -1 means no limit for that section, subject or question type.
    fun canAdd(): Boolean {

        // Compares the count for the current question's group with its limit; when no count is
        // recorded yet, the method falls through to true.
        if (respData[currentPos].sectionType != null) {
            if (localCountHashMap[respData[currentPos].sectionType!!._id] != null) {
                if (localCountHashMap[respData[currentPos].sectionType!!._id] is Int) {
                    // Whole-group count against the Int limit: with a limit of 4 and a count of 4
                    // it returns false, and with a limit of -1 it never does.
                    var qCount = localCountHashMap[respData[currentPos].sectionType!!._id] as Int
                    var questionCount = countHashMap[respData[currentPos].sectionType!!._id] as Int

                    if ((questionCount != -1) && (qCount >= questionCount)) {
                        return false
                    }
                } else if (localCountHashMap[respData[currentPos].sectionType!!._id] !is HashMap<*, *>) {
                    return false
                } else {
                    // With per-type counts, a question type that has no count yet is allowed.
                    if ((localCountHashMap[respData[currentPos].sectionType!!._id] as HashMap<String, Any>)[respData[currentPos].questionType]
                        != null
                    ) {
                        // For example, a count of 2 against a type limit of 2 returns false, while
                        // against -1 it returns true.
                        var qCount = (localCountHashMap[respData[currentPos].sectionType!!._id] as HashMap<String, Any>)[respData[currentPos].questionType] as Int
                        var countVal = (countHashMap[respData[currentPos].sectionType!!._id] as HashMap<String, Any>)[respData[currentPos].questionType]
                        countVal = countVal as Int
                        if ((countVal != -1) && (qCount >= countVal)) {
                            return false
                        }
                    } else {
                        return true
                    }

                }
            }
        } else {

            // Same checks, keyed by subject id.
            if (localCountHashMap[respData[currentPos].subject!!._id] != null) {
                if (localCountHashMap[respData[currentPos].subject!!._id] is Int) {
                    var qCount = localCountHashMap[respData[currentPos].subject!!._id] as Int
                    var countVal = countHashMap[respData[currentPos].subject!!._id] as Int
                    if ((countVal != -1) && (qCount >= countVal)) {
                        return false
                    }
                } else if (localCountHashMap[respData[currentPos].subject!!._id] !is HashMap<*, *>) {
                    return false
                } else {
                    if ((localCountHashMap[respData[currentPos].subject!!._id] as HashMap<String, Any>)[respData[currentPos].questionType]
                        != null
                    ) {
                        var qCount = (localCountHashMap[respData[currentPos].subject!!._id] as HashMap<String, Any>)[respData[currentPos].questionType] as Int
                        var countVal = (countHashMap[respData[currentPos].subject!!._id] as HashMap<String, Any>)[respData[currentPos].questionType]
                        countVal = countVal as Int
                        if ((countVal != -1) && (qCount >= countVal)) {
                            return false
                        }
                    } else {
                        return true
                    }

                }
            }
        }
        // Reached when no count is recorded or the count is below its limit.
        return true
    }

    /**
     * The order matters: postResponse reads currentPos, which previewQuestion then changes to
     * newPosition.
     */
    fun storeLocalResponse(newPosition: Int) {
        postResponse(currentPos)
        previewQuestion(newPosition)
    }

    /**
     * The drawer adapter gets the live lists and maps, so each opening reflects the current
     * answers.
     */
    private fun openQuizDrawer() {
        findViewById<RecyclerView>(R.id.rvQuizProgress).layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL, false
        )
        findViewById<RecyclerView>(R.id.rvQuizProgress).adapter =
            QuizDrawerAdapter(
                this,
                respData,
                subjectIdList,
                subjectNameMap,
                subMap,
                answerMap,
                onCreateChapterListener()
            )
        // Opens at the end side despite the closed lock, which only blocks the user's swipe.
        findViewById<DrawerLayout>(R.id.dl_quiz_drawer).openDrawer(
            Gravity.END
        )
    }

    /**
     * A new listener is created for each drawer adapter.
     */
    private fun onCreateChapterListener(): ChapterSelectListner {
        return object : ChapterSelectListner {
            // The drawer adapter reports a tapped question through click; the current question's
            // response is posted before jumping, unless the tap is on the question on screen.
            override fun click(adapterPosition: Int) {
                if (adapterPosition != currentPos) {
                    storeLocalResponse(adapterPosition)
                } else {
                    previewQuestion(adapterPosition)
                }

                // The drawer closes after every tap.
                findViewById<DrawerLayout>(R.id.dl_quiz_drawer).closeDrawer(
                    Gravity.END
                )
            }
        }
    }


    // Leaves the quiz screen when its questions cannot be loaded.
    private fun onQuestionsLoadFailed() {
        // The message is shown before the screen closes.
        utils.showMessage("Unable to load quiz questions. Please try again.")
        finish()
    }

    // Fetches the quiz questions, groups them by subject or section and previews the first question.
    fun callQuizQuestionsApi() {
        // The bearer token comes from Prefs under "token"; every request here builds its header
        // the same way.
        val token = "Bearer ${Prefs.getString("token", " ")}"
        val reqQuizQuestion = ReqQuizQuestion()
        reqQuizQuestion.quizId = quiz_Id
        userService.fetchQuizQuestions(token,reqQuizQuestion)
                .enqueue(object : Callback<RespQuizQuestions> {
                    override fun onFailure(call: Call<RespQuizQuestions>, t: Throwable) {
                        Log.i("failed", "failed")
                        onQuestionsLoadFailed()
                    }
                    override fun onResponse(call: Call<RespQuizQuestions>,response: Response<RespQuizQuestions>) {
                        // Only HTTP 200 loads questions. Any other code, like onFailure, closes
                        // the quiz screen.
                        if(response.code() == 200){
                            // A 200 reply is expected to carry a body.
                            respQuizQuestions = response.body()!!
                            respData = ArrayList()

                            // Question id -> body of the passage it belongs to
                            val passageQuestions : HashMap<String?, Any?> = HashMap()
                            // Each served item is either a question (no nested questions) or a
                            // passage. A passage's nested questions are added one by one, with the
                            // passage body recorded for each; a passage with an empty list adds
                            // nothing.
                            for(i in respQuizQuestions.data!!.indices){

                                if(respQuizQuestions.data!![i]!!.questions == null){
                                    (respData as ArrayList<DataItem>).add(respQuizQuestions.data!![i]!!)

                                    // A repeated id is kept only once.
                                    if(!qIdList.contains(respQuizQuestions.data!![i]!!.id!!)){
                                        qIdList.add(respQuizQuestions.data!![i]!!.id!!)
                                    }

                                }else{
                                    if(respQuizQuestions.data!![i]!!.questions!!.isNotEmpty()) {
                                        for (j in respQuizQuestions.data!![i]!!.questions!!.indices) {

                                            passageQuestions[respQuizQuestions.data!![i]!!.questions!![j].id] =
                                                    respQuizQuestions.data!![i]!!.body

                                            (respData as ArrayList<DataItem>).add(
                                                    respQuizQuestions.data!![i]!!.questions!![j]
                                            )

                                            if(!qIdList.contains(respQuizQuestions.data!![i]!!.questions!![j].id!!)){
                                                qIdList.add(respQuizQuestions.data!![i]!!.questions!![j].id!!)
                                            }

                                        }
                                    }
                                }

                            }

                            // Groups the questions by section id when present, otherwise by
                            // subject id, in served order.
                            for(item in respData.indices){
                                if (respData[item].sectionType == null){

                                    if(subMap[respData[item].subject!!._id!!]==null){
                                        val subList =  ArrayList<DataItem>()
                                        subList.add(respData[item])

                                        // When isSuffle is set, the group list is replaced by a
                                        // shuffled copy after each addition, so the final order is
                                        // a random arrangement of the whole group; for example,
                                        // three questions can end up in any of six orders.
                                        if(respQuizQuestions.quiz!!.isSuffle!!) {
                                            subMap[respData[item].subject!!._id!!] = subList.shuffled()
                                        } else {
                                            subMap[respData[item].subject!!._id!!] = subList
                                        }

                                    }else{
                                        val ab =  ArrayList<DataItem>()
                                        // The stored list, whether the original or a shuffled
                                        // copy, is cast back to ArrayList and extended in place.
                                        val subList=  subMap[respData[item].subject!!._id!!] as ArrayList<DataItem>
                                        subList.add(respData[item])
                                        if(respQuizQuestions.quiz!!.isSuffle!!) {
                                            subMap[respData[item].subject!!._id!!] = subList.shuffled()
                                        } else {
                                            subMap[respData[item].subject!!._id!!]= subList
                                        }
                                    }
                                }else{
                                    // Same as above, for questions in a section.
                                    if(subMap[respData[item].sectionType!!._id!!] == null){

                                        val subList =  ArrayList<DataItem>()
                                        subList.add(respData[item])
                                        if(respQuizQuestions.quiz!!.isSuffle!!) {
                                            subMap[respData[item].sectionType!!._id!!] = subList.shuffled()
                                        } else {
                                            subMap[respData[item].sectionType!!._id!!] = subList
                                        }
                                    }else{
                                        val ab =  ArrayList<DataItem>()
                                        val subList = subMap[respData[item].sectionType!!._id!!] as ArrayList<DataItem>
                                        subList.add(respData[item])
                                        if(respQuizQuestions.quiz!!.isSuffle!!) {
                                            subMap[respData[item].sectionType!!._id!!] = subList.shuffled()
                                        } else {
                                            subMap[respData[item].sectionType!!._id!!] = subList
                                        }
                                    }
                                }
                            }

                            // A quiz started without a subject list (the question of the day) keeps its groups in the order served.
                            if (subjectIdList.isEmpty()) subjectIdList.addAll(respData.map { it.sectionType?._id ?: it.subject!!._id!! }.distinct())
                            (respData as ArrayList<DataItem>).clear()

                            // Rebuilds respData group by group. For example, subjectIdList [B, A]
                            // with A: q1, q2 and B: q3 gives q3, q1, q2. An id with no questions
                            // in subMap throws here.
                            for (i in subjectIdList.indices){
                                val subList: List<DataItem> = subMap[subjectIdList[i]]!!
                                (respData as ArrayList<DataItem>).addAll(subList)
                            }

                            // Saved under "passagequestion" for previewQuestion, which reads it
                            // back for passage MCQs.
                            Hawk.put("passagequestion", passageQuestions)
                            // Draws the first question before the pager is set up, so currentPos
                            // is 0 when the pager's listener starts comparing pages with it.
                            previewQuestion(0)
                            setUpQuestionPager()
                        } else {
                            onQuestionsLoadFailed()
                        }
                    }
                })
    }


    fun previewQuestion(pos: Int) {


        // Out-of-range positions do nothing: with 10 questions, -1 and 10 leave both the screen
        // and currentPos unchanged.
        if (pos < respData.size && pos > -1) {
            currentPos = pos
            // Starts the time that responseTime counts for this question.
            startTym = System.currentTimeMillis();//start tym on question load
            // onNextClick compares this text with "Finish" to decide between moving on and
            // offering to finish.
            if (pos == respData.size - 1) {

                findViewById<TextView>(R.id.tvQueNext).text = "Finish"
            } else {
                findViewById<TextView>(R.id.tvQueNext).text = "Next"
            }
            findViewById<TextView>(R.id.tvType).text = respData[pos].questionType

            findViewById<TextView>(R.id.tvQno).text = (currentPos + 1).toString()
            // There are four paths. An HTML body goes to the MathView as it is when isLatex is
            // set, otherwise to the WebView. A plain body is first wrapped by utils.getHtmlString
            // and then goes to the same view. isLatex must not be null.
            if (detectHtml.isHtml(respData[pos].body)) {
                if (respData[pos].isLatex!!) {
                    wbMathQue?.setDisplayText((respData[pos].body))
                    wbMathQue!!.visibility = View.VISIBLE
                    wbQuestion!!.visibility = View.GONE

                } else {
                    wbMathQue!!.visibility = View.GONE
                    wbQuestion!!.visibility = View.VISIBLE

                    wbQuestion!!.loadDataWithBaseURL(
                        null, (respData[pos].body!!),
                        "text/html",
                        null,
                        null
                    )
                }
            } else {
                if (respData[pos].isLatex!!) {
                    wbMathQue?.setDisplayText(utils.getHtmlString(respData[pos].body!!))
                    wbMathQue.visibility = View.VISIBLE
                    wbQuestion.visibility = View.GONE

                } else {
                    wbMathQue.visibility = View.GONE
                    wbQuestion.visibility = View.VISIBLE

                    val siteTxt = utils.getHtmlString(respData[pos].body!!)
                    val mimeType = "text/html"
                    val encoding = null
                    wbQuestion?.loadDataWithBaseURL(null, siteTxt, mimeType, encoding, null)
                }
            }


            // Replaced on each load, so a tap opens the question drawn last.
            findViewById<LinearLayout>(R.id.tvTapToZoom).setOnClickListener {

                // A LaTeX body is rewritten, percent-encoded, and sent as the content query of a
                // fixed MathView page address, which opens in RemoteImageViewActivity.
                if (respData[pos].isLatex!!) {
                    var url =
                        "https://quiz.example/quizApp/images/MathView.html?content="
                    var content = respData[pos].body
                    // Matches any img tag, case-insensitively, and captures its src. In the
                    // replacement, $1 puts that src into a centred image at half width on a light
                    // background.
                    val format = "(?i)<img[^>]+?src=['\"]([^'\"]+)['\"][^>]*>"
                    content = content?.replace(
                        Regex(format),
                        "<div style='background-color: #f9f9f9; background-repeat:repeat-x; text-align:center'><img src='$1' style='background-color: #f9f9f9; width: 50%;align-self: center'/></div>"
                    )
                    val div = "<div style=\"display: list-item\">"
                    // Only this exact opening tag is replaced; other div tags pass through
                    // unchanged.
                    content = content?.replace(div, "<div>")
                    // Uri.encode percent-encodes the HTML so that it fits in one query value.
                    url = "$url${Uri.encode(content)}"
                    val intent = Intent(this, RemoteImageViewActivity::class.java)
                    intent.putExtra("url", url)
                    startActivity(intent)
                } else {
                    val intent = Intent(this, RemoteImageViewActivity::class.java)

                    if (pos < (respData.size)) {

                        // An HTML body opens in the zoomable web view; a plain body is passed
                        // itself as the "url" extra.
                        if (detectHtml.isHtml(respData[pos].body)) {
                            showQuestionZoom(pos)
                            return@setOnClickListener


                        } else {
                            intent.putExtra("url", respData[pos].body)

                        }

                        startActivity(intent)

                    }
                }
            }


            // Shows the option list or the numeric field; any other type leaves both as the
            // previous question left them.
            when (respData[pos].questionType) {
                "MCQ" -> {

                    llOptionsLayout.visibility = View.VISIBLE
                    user_answer.visibility = View.GONE
                    // A passage question looks up its passage in the map saved by
                    // callQuizQuestionsApi; the passage view is shown even when no entry is found.
                    if (respData[pos].isPassage!!) {
                        val passage: HashMap<String, Any> =
                            Hawk.get("passagequestion") as HashMap<String, Any>

                        if (passage[respData[pos].id] != null)
                            findViewById<WebView>(R.id.wbPassageQuestion).loadDataWithBaseURL(
                                null, (passage[respData[pos].id] as String),
                                "text/html; charset=UTF-8",
                                null,
                                null
                            )
                        findViewById<WebView>(R.id.wbPassageQuestion).visibility = View.VISIBLE

                    } else {
                        findViewById<WebView>(R.id.wbPassageQuestion).visibility = View.GONE

                    }
                    // The adapter gets a copy of the saved answer for its checked state, and
                    // ansList starts from the same ids.
                    var ansLt = mutableListOf<String>()

                    if (answerMap[respData[currentPos].id] != null) {
                        if (answerMap[respData[currentPos].id]!!.answer != null) {
                            ansLt.addAll(answerMap[respData[currentPos].id]!!.answer!!)
                        }
                    }
                    // The shared working selection is reset to the saved answer on every question load.
                    ansList.clear()
                    ansList.addAll(ansLt)
                    findViewById<RecyclerView>(R.id.rvOptions).layoutManager =
                        LinearLayoutManager(
                            this, RecyclerView.VERTICAL, false
                        )
                    findViewById<RecyclerView>(R.id.rvOptions).adapter = QuizOptionAdapter(
                        this, respData[pos].options!!,
                        respData[pos].questionType,
                        ansLt,
                        respData[pos].isLatex!!,
                        object : QuizEventListeners {
                            // type 0 takes the option id out of the selection, and type 1 adds it.
                            override fun click(id: String, type: Int, position: Int) {
                                when (type) {
                                    0 -> {

                                        // The count goes down only when a non-empty answer is
                                        // already stored and this option is its last. Clearing an option on an unanswered
                                        // question leaves the counts unchanged.
                                        if (answerMap[respData[pos].id] != null && !answerMap[respData[pos].id]!!.answer!!.isEmpty()) {


                                            // The count drops only when this option is the last
                                            // one selected. For example, with [a, b] selected,
                                            // clearing b keeps the count; with only [b] selected,
                                            // it falls by one.
                                            if (ansList.minus(id).isEmpty()) if (respData.get(pos).sectionType != null) {
                                                var xx = 0
                                                // Same key and shape choice as in addNow, using 0
                                                // when no count is stored.
                                                if (countHashMap[respData[currentPos].sectionType!!._id] is Int) {
                                                    if (localCountHashMap[respData[currentPos].sectionType!!._id] != null) {
                                                        xx =
                                                            (localCountHashMap[respData[currentPos].sectionType!!._id] as Int)
                                                    }
                                                    localCountHashMap[respData[currentPos].sectionType!!._id as String] =
                                                        xx - 1

                                                } else if (countHashMap[respData[currentPos].sectionType!!._id] is HashMap<*, *>) {
                                                    if (localCountHashMap[respData[currentPos].sectionType!!._id] != null) {
                                                        xx =
                                                            (localCountHashMap[respData[currentPos].sectionType!!._id] as HashMap<String, Any>).get(
                                                                respData[currentPos].questionType
                                                            ) as Int
                                                    }
                                                    // The group's type map is reused when present, or
                                                    // created otherwise, and stored back.
                                                    var HashMap = localCountHashMap[respData[currentPos].sectionType!!._id] as? HashMap<String, Any> ?: HashMap<String, Any>()
                                                    HashMap[respData[currentPos].questionType as String] =
                                                        xx - 1
                                                    localCountHashMap[respData[currentPos].sectionType!!._id as String] =
                                                        HashMap
                                                }

                                            } else {
                                                var xx = 0
                                                if (countHashMap[respData[currentPos].subject!!._id] is Int) {
                                                    if (localCountHashMap[respData[currentPos].subject!!._id] != null) {
                                                        xx =
                                                            (localCountHashMap[respData[currentPos].subject!!._id] as Int)
                                                    }
                                                    localCountHashMap[respData[currentPos].subject!!._id as String] =
                                                        xx - 1

                                                } else if (countHashMap[respData[currentPos].subject!!._id] is HashMap<*, *>) {
                                                    if (localCountHashMap[respData[currentPos].subject!!._id] != null) {
                                                        xx =
                                                            (localCountHashMap[respData[currentPos].subject!!._id] as HashMap<String, Any>).get(
                                                                respData[currentPos].questionType
                                                            ) as Int
                                                    }
                                                    var HashMap = localCountHashMap[respData[currentPos].subject!!._id] as? HashMap<String, Any> ?: HashMap<String, Any>()
                                                    HashMap[respData[currentPos].questionType as String] =
                                                        xx - 1
                                                    localCountHashMap[respData[currentPos].subject!!._id as String] =
                                                        HashMap
                                                }

                                            }
                                            // The remaining selection is saved as a new answer for
                                            // this question, replacing the old entry and its
                                            // status.
                                            ansList.remove(id)
                                            val givenAns = AnswersType()
                                            givenAns.type = respData[pos].questionType
                                            var ansLt = mutableListOf<String>()
                                            ansLt.addAll(ansList)
                                            givenAns.answer = ansLt
                                            answerMap[respData[pos].id] = givenAns
                                        }

                                    }
                                    1 -> {
                                        // A question that already has an answer may take more
                                        // options; otherwise canAdd decides, as it does for a
                                        // first numeric answer.
                                        if (!answerMap[respData[pos].id]?.answer.isNullOrEmpty() || canAdd()) {
                                            ansList.add(id)
                                            val givenAns = AnswersType()
                                            var oldAns = AnswersType()
                                            givenAns.type = respData[pos].questionType
                                            var ansLt = mutableListOf<String>()
                                            ansLt.addAll(ansList)
                                            givenAns.answer = ansLt
                                            if (answerMap[respData[pos].id] != null) {
                                                oldAns = answerMap[respData[pos].id]!!
                                            } else {
                                                oldAns.answer = mutableListOf()
                                            }
                                            // Stored first so that addNow sees the new answer; it
                                            // counts the question only when this is its first
                                            // option.
                                            answerMap[respData[pos].id] = givenAns
                                            addNow(oldAns, givenAns)

                                        } else {
                                            // Refused: the limit message gives the whole-group
                                            // number or the number for this type, and the
                                            // selection and answerMap are left unchanged.
                                            if (respData[currentPos].sectionType != null) {
                                                if (countHashMap.get(respData[currentPos].sectionType!!._id) != null)

                                                    if (countHashMap.get(respData[currentPos].sectionType!!._id) is Int) {
                                                        showDialog(
                                                            "You can only attempt " + countHashMap.get(
                                                                respData[currentPos].sectionType!!._id
                                                            ) + "  questions in this section. To attempt this question, please clear answer from attempted questions in this section and re-attempt."
                                                        )
                                                    } else if (countHashMap.get(
                                                            respData[currentPos].sectionType!!._id
                                                        ) is HashMap<*, *>
                                                    ) {
                                                        if ((countHashMap.get(
                                                                respData[currentPos].sectionType!!._id
                                                            ) as HashMap<String, Any>).get(respData[currentPos].questionType) != null
                                                        )
                                                            showDialog("You can only attempt " + ((countHashMap.get(
                                                                respData[currentPos].sectionType!!._id
                                                            ) as HashMap<String, Any>).get(
                                                                respData[currentPos].questionType
                                                            ) as Int) + "  questions in this section. To attempt this question, please clear answer from attempted  questions in this section and re-attempt.")
                                                    }
                                            } else {
                                                if (countHashMap.get(respData[currentPos].subject!!._id) != null)

                                                    if (countHashMap.get(respData[currentPos].subject!!._id) is Int) {
                                                        showDialog(
                                                            "You can only attempt " + countHashMap.get(
                                                                respData[currentPos].subject!!._id
                                                            ) + "  questions in this section. To attempt this question, please clear answer from attempted questions in this section and re-attempt."
                                                        )
                                                    } else if (countHashMap.get(
                                                            respData[currentPos].subject!!._id
                                                        ) is HashMap<*, *>
                                                    ) {
                                                        if ((countHashMap.get(
                                                                respData[currentPos].subject!!._id
                                                            ) as HashMap<String, Any>).get(respData[currentPos].questionType) != null
                                                        )
                                                            showDialog("You can only attempt " + ((countHashMap.get(
                                                                respData[currentPos].subject!!._id
                                                            ) as HashMap<String, Any>).get(
                                                                respData[currentPos].questionType
                                                            ) as Int) + "  questions in this section. To attempt this question, please clear answer from attempted  questions in this section and re-attempt.")
                                                    }
                                            }
                                        }
                                    }
                                }
                            }

                        },

                        )
                }
                "SCQ" -> {

                    // Unlike MCQ, ansList is only cleared here; a select clears it again before
                    // adding its one id.
                    llOptionsLayout.visibility = View.VISIBLE
                    user_answer.visibility = View.GONE
                    var ansLt = mutableListOf<String>()
                    if (answerMap[respData[currentPos].id] != null) {
                        if (answerMap[respData[currentPos].id]!!.answer != null) {
                            ansLt.addAll(answerMap[respData[currentPos].id]!!.answer!!)
                        }
                    }
                    ansList.clear()
                    findViewById<RecyclerView>(R.id.rvOptions).layoutManager =
                        LinearLayoutManager(
                            this, RecyclerView.VERTICAL, false
                        )
                    findViewById<RecyclerView>(R.id.rvOptions).adapter = QuizOptionAdapter(
                        this, respData[pos].options!!,
                        respData[pos].questionType,
                        ansLt,
                        respData[pos].isLatex!!,
                        object : QuizEventListeners {
                            override fun click(id: String, type: Int, position: Int) {
                                when (type) {
                                    0 -> {

                                        // Clearing the only choice lowers the count whenever a
                                        // non-empty answer is stored, since a single-choice
                                        // question has nothing left selected.
                                        if (answerMap[respData[pos].id] != null && !answerMap[respData[pos].id]!!.answer!!.isEmpty()) {


                                            if (respData.get(pos).sectionType != null) {
                                                var xx = 0
                                                if (countHashMap[respData[currentPos].sectionType!!._id] is Int) {
                                                    if (localCountHashMap[respData[currentPos].sectionType!!._id] != null) {
                                                        xx =
                                                            (localCountHashMap[respData[currentPos].sectionType!!._id] as Int)
                                                    }
                                                    localCountHashMap[respData[currentPos].sectionType!!._id as String] =
                                                        xx - 1

                                                } else if (countHashMap[respData[currentPos].sectionType!!._id] is HashMap<*, *>) {
                                                    if (localCountHashMap[respData[currentPos].sectionType!!._id] != null) {
                                                        xx =
                                                            (localCountHashMap[respData[currentPos].sectionType!!._id] as HashMap<String, Any>).get(
                                                                respData[currentPos].questionType
                                                            ) as Int
                                                    }
                                                    var HashMap = localCountHashMap[respData[currentPos].sectionType!!._id] as? HashMap<String, Any> ?: HashMap<String, Any>()
                                                    HashMap[respData[currentPos].questionType as String] =
                                                        xx - 1
                                                    localCountHashMap[respData[currentPos].sectionType!!._id as String] =
                                                        HashMap
                                                }

                                            } else {
                                                var xx = 0
                                                if (countHashMap[respData[currentPos].subject!!._id] is Int) {
                                                    if (localCountHashMap[respData[currentPos].subject!!._id] != null) {
                                                        xx =
                                                            (localCountHashMap[respData[currentPos].subject!!._id] as Int)
                                                    }
                                                    localCountHashMap[respData[currentPos].subject!!._id as String] =
                                                        xx - 1

                                                } else if (countHashMap[respData[currentPos].subject!!._id] is HashMap<*, *>) {
                                                    if (localCountHashMap[respData[currentPos].subject!!._id] != null) {
                                                        xx =
                                                            (localCountHashMap[respData[currentPos].subject!!._id] as HashMap<String, Any>).get(
                                                                respData[currentPos].questionType
                                                            ) as Int
                                                    }
                                                    var HashMap = localCountHashMap[respData[currentPos].subject!!._id] as? HashMap<String, Any> ?: HashMap<String, Any>()
                                                    HashMap[respData[currentPos].questionType as String] =
                                                        xx - 1
                                                    localCountHashMap[respData[currentPos].subject!!._id as String] =
                                                        HashMap
                                                }

                                            }
                                        }


                                        // The entry is removed entirely, status included.
                                        answerMap.remove(respData[pos].id)

                                    }
                                    1 -> {
                                        if (!answerMap[respData[pos].id]?.answer.isNullOrEmpty() || canAdd()) {
                                            // The new choice replaces the old one. For example,
                                            // switching from a to b is allowed even at the limit,
                                            // because the old answer is non-empty, and addNow
                                            // leaves the count unchanged.
                                            ansList.clear()
                                            ansList.add(id)
                                            val givenAns = AnswersType()
                                            var oldAns = AnswersType()

                                            givenAns.type = respData[pos].questionType
                                            var ansLt = mutableListOf<String>()
                                            ansLt.addAll(ansList)
                                            givenAns.answer = ansLt
                                            if (answerMap[respData[pos].id] != null) {
                                                oldAns = answerMap[respData[pos].id]!!
                                            } else {
                                                oldAns.answer = mutableListOf()
                                            }
                                            answerMap[respData[pos].id] = givenAns
                                            addNow(oldAns, givenAns)


                                        } else {
                                            if (respData[currentPos].sectionType != null) {
                                                if (countHashMap.get(respData[currentPos].sectionType!!._id) != null)

                                                    if (countHashMap.get(respData[currentPos].sectionType!!._id) is Int) {
                                                        showDialog(
                                                            "You can only attempt " + countHashMap.get(
                                                                respData[currentPos].sectionType!!._id
                                                            ) + "  questions in this section. To attempt this question, please clear answer from attempted questions in this section and re-attempt."
                                                        )
                                                    } else if (countHashMap.get(
                                                            respData[currentPos].sectionType!!._id
                                                        ) is HashMap<*, *>
                                                    ) {
                                                        if ((countHashMap.get(
                                                                respData[currentPos].sectionType!!._id
                                                            ) as HashMap<String, Any>).get(respData[currentPos].questionType) != null
                                                        )
                                                            showDialog("You can only attempt " + ((countHashMap.get(
                                                                respData[currentPos].sectionType!!._id
                                                            ) as HashMap<String, Any>).get(
                                                                respData[currentPos].questionType
                                                            ) as Int) + "  questions in this section. To attempt this question, please clear answer from attempted  questions in this section and re-attempt.")
                                                    }
                                            } else {
                                                if (countHashMap.get(respData[currentPos].subject!!._id) != null)

                                                    if (countHashMap.get(respData[currentPos].subject!!._id) is Int) {
                                                        showDialog(
                                                            "You can only attempt " + countHashMap.get(
                                                                respData[currentPos].subject!!._id
                                                            ) + "  questions in this section. To attempt this question, please clear answer from attempted questions in this section and re-attempt."
                                                        )
                                                    } else if (countHashMap.get(
                                                            respData[currentPos].subject!!._id
                                                        ) is HashMap<*, *>
                                                    ) {
                                                        if ((countHashMap.get(
                                                                respData[currentPos].subject!!._id
                                                            ) as HashMap<String, Any>).get(respData[currentPos].questionType) != null
                                                        )
                                                            showDialog("You can only attempt " + ((countHashMap.get(
                                                                respData[currentPos].subject!!._id
                                                            ) as HashMap<String, Any>).get(
                                                                respData[currentPos].questionType
                                                            ) as Int) + "  questions in this section. To attempt this question, please clear answer from attempted  questions in this section and re-attempt.")
                                                    }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    )
                }
                "Numeric" -> {

                    // The field is emptied first so that a question without a saved answer starts
                    // blank; a saved answer's first element is then filled in, with the cursor at
                    // its end.
                    llOptionsLayout.visibility = View.GONE
                    user_answer.visibility = View.VISIBLE
                    user_answer.text.clear()

                    if (answerMap[respData[currentPos].id] != null) {
                        if (answerMap[respData[currentPos].id]!!.answer != null) {
                            user_answer?.setText(answerMap[respData[currentPos].id]!!.answer!!.get(0))
                            user_answer.setSelection(user_answer.text.length);

                        }
                    }
                }


            }


        }
    }

    /*
    * Opens the question body of the given position in the zoomable web view
    * */
    private fun showQuestionZoom(position: Int) {
        // Passes the body and its LaTeX flag to ZoomWebViewActivity to render.
        val intent = Intent(this, ZoomWebViewActivity::class.java)
        intent.putExtra("web view zoom", respData[position].body!!)
        intent.putExtra("isLatex", respData[position].isLatex!!)
        startActivity(intent)
    }

    /*
    * Sends the answer of the current question and updates its status from the server reply
    * */
    fun postResponse(position: Int) {
        // The request fields come from currentPos, while the reply handling below uses position.
        // Every call in this class passes currentPos, so both name the same question.
        val token = "Bearer " + Prefs.getString("token", " ")
        var options = ArrayList<String>()
        val answer = ReqStoreQuizAnswer()
        var numericAnswer = ""
        // Option types send their ids with an empty answer string; Numeric sends the first stored
        // answer with no options. A question without an entry sends empty values.
        when (respData[currentPos].questionType) {
            "SCQ" -> {
                if (answerMap.isNotEmpty() && answerMap[respData[currentPos].id] != null) {
                    if (answerMap[respData[currentPos].id]!!.answer != null) {
                        options = answerMap[respData[currentPos].id]!!.answer as ArrayList<String>
                    }
                }
                answer.answer = ""
                answer.attemptId = utils.currentAttemptId
                answer.questionId = respData[currentPos].id
                answer.questionType = respData[currentPos].questionType
                // Whole seconds since the question was drawn; for example, 95,400 ms sends 95.
                answer.responseTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTym)
                // The attempt and quiz ids come from utils, not from quiz_Id.
                answer.quizId = utils.currentQuizId
                answer.options = options
            }
            "MCQ" -> {
                if (answerMap.isNotEmpty() && answerMap[respData[currentPos].id] != null) {
                    if (answerMap[respData[currentPos].id]!!.answer != null) {
                        options = answerMap[respData[currentPos].id]!!.answer as ArrayList<String>
                    }
                }
                answer.answer = ""
                answer.attemptId = utils.currentAttemptId
                answer.questionId = respData[currentPos].id
                answer.questionType = respData[currentPos].questionType
                answer.responseTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTym)
                answer.quizId = utils.currentQuizId
                answer.options = options
            }
            "Numeric" -> {
                if (answerMap[respData[currentPos].id] != null) {
                    if (answerMap[respData[currentPos].id]!!.answer != null) {
                        numericAnswer = answerMap[respData[currentPos].id]!!.answer!![0]
                    }
                }
                answer.answer = numericAnswer
                answer.attemptId = utils.currentAttemptId
                answer.questionId = respData[currentPos].id
                answer.questionType = respData[currentPos].questionType
                answer.responseTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTym)
                answer.quizId = utils.currentQuizId
                answer.options = options
            }
        }
        Log.i("req", answer.toString())
        userService.storeQuizAnswer(token, answer).enqueue(object : Callback<RespStoreQuizAnswer> {
            override fun onResponse(call: Call<RespStoreQuizAnswer>, response: Response<RespStoreQuizAnswer>) {
                // On 200, the status set by the caller (1 or 0) stays.
                if (response.code() == 200) {
                    Log.i("success", "success")
                } else if (response.code() == 426) {
                    // attempt limit of the section reached
                    if (answerMap[respData[position].id] != null) {
                        answerMap[respData[position].id]!!.status = 0
                    }
                    // The limit message comes from countHashMap, either the whole-group number or
                    // the one for this type; nothing is shown when no limit is listed.
                    if (respData[position].sectionType != null) {
                        val sectionCount = countHashMap[respData[position].sectionType!!._id]
                        if (sectionCount != null) {
                            if (sectionCount is Int) {
                                showDialog("You can only attempt " + sectionCount + "  questions in this section. To attempt this question, please clear answer from attempted questions in this section and re-attempt.")
                            } else if (sectionCount is HashMap<*, *>) {
                                val typeCount = sectionCount[respData[position].questionType]
                                if (typeCount != null) {
                                    showDialog("You can only attempt " + (typeCount as Int) + "  questions in this section. To attempt this question, please clear answer from attempted  questions in this section and re-attempt.")
                                }
                            }
                        }
                    } else {
                        val subjectCount = countHashMap[respData[position].subject!!._id]
                        if (subjectCount != null) {
                            if (subjectCount is Int) {
                                showDialog("You can only attempt " + subjectCount + "  questions in this section. To attempt this question, please clear answer from attempted questions in this section and re-attempt.")
                            } else if (subjectCount is HashMap<*, *>) {
                                val typeCount = subjectCount[respData[position].questionType]
                                if (typeCount != null) {
                                    showDialog("You can only attempt " + (typeCount as Int) + "  questions in this section. To attempt this question, please clear answer from attempted  questions in this section and re-attempt.")
                                }
                            }
                        }
                    }
                } else if (answerMap[respData[position].id] != null) {
                    // Any other code gives a non-empty answer status 2, so finishQuiz re-sends it
                    // in bulk; an empty answer gets 0.
                    if (answerMap[respData[position].id]!!.answer!!.isNotEmpty()) {
                        answerMap[respData[position].id]!!.status = 2
                    } else {
                        answerMap[respData[position].id]!!.status = 0
                    }
                }
            }

            override fun onFailure(call: Call<RespStoreQuizAnswer>, t: Throwable) {
                Log.i("hgfs", "kjhcbsa")
                // A failed request marks the answer the same way as an unexpected reply code.
                if (answerMap[respData[position].id] != null) {
                    if (answerMap[respData[position].id]!!.answer!!.isNotEmpty()) {
                        answerMap[respData[position].id]!!.status = 2
                    } else {
                        answerMap[respData[position].id]!!.status = 0
                    }
                }
            }
        })
    }

    fun startQuizTimer() {
        // Converts minutes to milliseconds in place (for example, 30 becomes 1,800,000); the
        // countdown ticks once a second.
        minutes *= 60000
        countDownTimer = object : CountDownTimer(minutes, 1000) {
            override fun onFinish() {
                quizTimeOver()
            }

            override fun onTick(millisUntilFinished: Long) {
                millisec = millisUntilFinished
                // Seconds within the current minute: 125,000 ms is 2 minutes and 125 - 120 = 5
                // seconds, shown as "2 min:5 sec".
                val seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                findViewById<TextView>(com.connect.talnenia.R.id.tvTimer).text = "" + String.format(
                    "%d min:%d sec",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                    seconds
                )
                // Fires on the first tick below five minutes, so a resumed attempt with less time
                // left warns at once.
                if (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) < 5 && !timeBelow5) {
                    findViewById<TextView>(com.connect.talnenia.R.id.tvTimer)
                        .setTextColor(ContextCompat.getColor(this@QuizActivity, R.color.incorrect_color))
                    utils.showMessage("Quiz is about to finish")
                    timeBelow5 = true
                }
            }
        }.start()
    }

    private fun quizTimeOver() {
        // The time-over dialog cannot be cancelled; its only exit is the submit button, which runs
        // finishQuiz.
        val timeoutDialog = Dialog(this)
        timeoutDialog.setContentView(R.layout.dialog_quiz_submit)
        timeoutDialog.findViewById<View>(R.id.dialog_timeout_quiz_btn_submit).setOnClickListener {
            timeoutDialog.dismiss()
            finishQuiz()
        }
        timeoutDialog.setCancelable(false)
        // The dialog is not shown while the activity is finishing.
        if (!isFinishing) {
            timeoutDialog.setCancelable(false)
            timeoutDialog.show()
        }
    }

    // Quiz submission, the finish and exit dialogs, the offline-response interface and the small
    // helpers around them.
    fun callFinishApi(position: Int) {
        val token = "Bearer " + Prefs.getString("token", " ")

        val request = ReqFinishQuiz()
        var options: MutableList<String>

        var key_val: String

        // Sends the current question's answer along with the finish call, built like
        // postResponse's request plus type "mobile"; position is used only when the call does not
        // succeed.
        when (respData[currentPos].questionType) {

            "Numeric" -> {
                var ansObj: AnswersType
                key_val = ""

                var optionsSQ = arrayListOf<String>()

                if (answerMap[respData[currentPos].id] != null) {
                    ansObj = answerMap[respData[currentPos].id]!!

                    if (ansObj.answer != null) {
                        key_val = answerMap[respData[currentPos].id]!!.answer!![0]
                    }
                }

                request.answer = key_val
                request.attemptId = utils.currentAttemptId
                request.questionId = respData[currentPos].id
                request.questionType = respData[currentPos].questionType
                // Whole seconds on the current question, as in postResponse.
                request.responseTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTym)
                request.quizId = utils.currentQuizId
                request.options = optionsSQ
                request.type = "mobile"
            }

            "SCQ" -> {

                var ansObj: AnswersType
                options = arrayListOf()

                if (answerMap.isNotEmpty() &&
                    answerMap[respData[currentPos].id] != null
                ) {
                    ansObj =
                        answerMap[respData[currentPos].id]!!

                    if (ansObj.answer != null) {
                        options =
                            answerMap[respData[currentPos].id]!!.answer as ArrayList<String>
                    }
                }

                request.answer = ""
                request.attemptId = utils.currentAttemptId
                request.questionId = respData[currentPos].id
                request.questionType = respData[currentPos].questionType
                request.responseTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTym)
                request.quizId = utils.currentQuizId
                request.options = options
                request.type = "mobile"

            }


            "MCQ" -> {

                var ansObj: AnswersType
                options = arrayListOf()

                if (answerMap.isNotEmpty() &&
                    answerMap[respData[currentPos].id] != null
                ) {
                    ansObj =
                        answerMap[respData[currentPos].id]!!

                    if (ansObj.answer != null) {
                        options =
                            answerMap[respData[currentPos].id]!!.answer as ArrayList<String>
                    }
                }

                request.answer = ""
                request.attemptId = utils.currentAttemptId
                request.questionId = respData[currentPos].id
                request.questionType = respData[currentPos].questionType
                request.responseTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startTym)
                request.quizId = utils.currentQuizId
                request.options = options
                request.type = "mobile"


            }
        }
        userService.finishQuiz(token, request).enqueue(object : Callback<RespFinishQuiz> {
            override fun onResponse(
                call: Call<RespFinishQuiz>,
                response: Response<RespFinishQuiz>
            ) {
                // On success, this stores the feedback type "quiz" and the minutes since the
                // activity was built. It then hands a bundle with "callingactivity" = "Quiz" to
                // utils.startNewActivity for QuizAnalysisActivity and closes the quiz.
                if (response.code() == 200) {
                    val args = Bundle()
                    args.putString("callingactivity", "Quiz")
                    Prefs.putString("feedbacktype", "quiz")

                    val timeEnd = System.currentTimeMillis()
                    val duration = timeEnd - qod_start_tym
                    // Truncated to whole minutes; for example, 754,000 ms gives 12.
                    val qodTime = TimeUnit.MILLISECONDS.toMinutes(duration)

                    Prefs.putInt(Constants.QOD_TIME_SPENT, qodTime.toInt())
                    Prefs.getBoolean(Constants.IS_QOD, false)

                    utils.startNewActivity(
                        this@QuizActivity,
                        args,
                        QuizAnalysisActivity::class.java
                    )
                    finish()
                } else {
                    // A refused finish marks the current answer as postResponse does (2 if
                    // non-empty, otherwise 0), so the next finishQuiz re-sends it.
                    if (answerMap[respData[position].id] != null) {

                        if (answerMap[respData[position].id]!!.answer!!.isNotEmpty()) {

                            answerMap[respData[position].id]!!.status = 2
                        } else {
                            answerMap[respData[position].id]!!.status = 0
                        }
                    }
                    // OK only closes this dialog; FINISH closes the quiz without submitting,
                    // because showFinishDialog acts on these labels.
                    showFinishDialog("Your device is not connected to internet. If you click FINISH without connecting to internet your quiz progress will be lost.",
                        "OK", "FINISH"
                    )
                }
            }

            // A network failure is handled like a refused finish.
            override fun onFailure(call: Call<RespFinishQuiz>, t: Throwable) {
                Log.i("failed", "failed")
                if (answerMap[respData[position].id] != null) {

                    if (answerMap[respData[position].id]!!.answer!!.isNotEmpty()) {

                        answerMap[respData[position].id]!!.status = 2
                    } else {
                        answerMap[respData[position].id]!!.status = 0
                    }
                }
                showFinishDialog("Your device is not connected to internet. If you click FINISH without connecting to internet your quiz progress will be lost.",
                    "OK", "FINISH"
                )
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so that onFinish cannot open the time-over dialog after the screen
        // is gone.
        countDownTimer?.cancel()
    }


    fun checkInternetStatus() {
        // The lookup runs on the IO dispatcher; checkInternetStatusCheck sets the strip's
        // visibility back on the UI thread.
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                checkInternetStatusCheck(this@QuizActivity)
            }
        }
    }

    // Shows the no-internet strip while the device has no connected network.
    private fun checkInternetStatusCheck(context: Context) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as offline.
        val online = connectivityManager.activeNetworkInfo?.isConnected == true
        runOnUiThread { llNoInternet.visibility = if (online) View.GONE else View.VISIBLE }
    }

    override fun onBackPressed() {
        // Back never leaves directly; the exit dialog asks first.
        showYesNoDialog()
    }

    private fun showYesNoDialog() {
        val dialogClickListener =
            DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_NEGATIVE -> {
                        dialog.dismiss()
                    }
                    DialogInterface.BUTTON_POSITIVE -> {
                        dialog.dismiss()
                        // Yes closes the screen without submitting, so answers still waiting with
                        // status 2 are not sent.
                        finish()
                    }
                }
            }



        AlertDialog.Builder(this@QuizActivity).setMessage("Exit test.. All process would be lost?")
            .setPositiveButton("Yes", dialogClickListener)
            .setNegativeButton("No", dialogClickListener).show()
    }

    fun showFinishDialog(content: String, button_one: String, button_two: String) {
        // What the buttons do depends on their labels: a positive "Yes" runs finishQuiz, a
        // negative "FINISH" closes the screen, and any other label only dismisses the dialog.
        // ("Yes", "No") is the finish prompt, and ("OK", "FINISH") is the offline warning.
        val builder = AlertDialog.Builder(this, R.style.AlertDialog)
        // Not cancellable, so one of the two buttons must be pressed.
        builder.setMessage(content).setCancelable(false)
            .setPositiveButton(button_one) { _, _ ->

                if (button_one.equals("Yes")) {

                    finishQuiz()
                }
            }.setNegativeButton(button_two) { _, _ ->

                if (button_two.equals("FINISH")) {

                    finish()
                }
            }

        val alert = builder.create()
        alert.show()
    }

    fun showDialog(str: String) {
        // Has one "Okay" button that only closes it; used for the attempt-limit messages.
        val builder = AlertDialog.Builder(this, R.style.AlertDialog)
        builder.setMessage(str).setCancelable(false).setPositiveButton("Okay") { _, _ ->
        }

        val alert = builder.create()
        alert.show()
    }

    fun finishQuiz() {
        // Collects the status 2 answers, in respData order, into one bulk request. When there are
        // none, it goes straight to callFinishApi; otherwise the finish call waits for a 200 from
        // the bulk store.
        val request = ReqStoreBulkResponse()
        val allReponse = ArrayList<StoreResponseItem>()

        for (i in 0 until respData.size) {

            if (answerMap[respData[i].id] != null) {

                // Only answers the server has not confirmed are sent again; all other statuses are
                // skipped.
                if (answerMap[respData[i].id]!!.status == 2) {

                    val storeResp = StoreResponseItem()
                    var key_val = ""

                    var key: MutableList<String> = mutableListOf()
                    // An entry without an answer list is skipped.
                    if (answerMap[respData[i].id]!!.answer != null) {

                        // Numeric answers are sent as their first element with no options; option
                        // answers as their ids with an empty answer.
                        if (answerMap[respData[i].id]!!.type == "Numeric") {

                            key_val = answerMap[respData[i].id]!!.answer!![0]


                        } else {
                            key.addAll(answerMap[respData[i].id]!!.answer!!)
                            key_val = ""
                        }
                        storeResp.answer = key_val
                        storeResp.questionId = respData[i].id

                        storeResp.questionType = answerMap[respData[i].id]!!.type
                        // This engine records no time with an answer, so an offline answer is sent with 0.
                        storeResp.responseTime = answerMap[respData[i].id]!!.time ?: 0
                        storeResp.options = key

                        allReponse.add(storeResp)
                    }
                }
            }
        }
        request.attemptId = utils.currentAttemptId
        request.quizId = utils.currentQuizId
        request.storeResponse = allReponse

        if (allReponse.isEmpty()) {
            // callFinishApi itself sends the current question's answer.
            callFinishApi(currentPos)
        } else {
            val token = "Bearer " + Prefs.getString("token", " ")

            userService.bulkStoreQuizResponse(token, request)
                .enqueue(object : Callback<RespStoreBulkResponse> {
                    override fun onResponse(
                        call: Call<RespStoreBulkResponse>,
                        response: Response<RespStoreBulkResponse>
                    ) {
                        // On 200 the finish call follows. Any other reply, or a failure, shows the
                        // offline warning, whose OK leaves the quiz open for another try.
                        if (response.code() == 200) {
                            callFinishApi(currentPos)
                        } else {
                            showFinishDialog("Your device is not connected to internet. If you click FINISH without connecting to internet your quiz progress will be lost.",
                                "OK", "FINISH"
                            )
                        }

                    }

                    override fun onFailure(call: Call<RespStoreBulkResponse>, t: Throwable) {
                        showFinishDialog("Your device is not connected to internet. If you click FINISH without connecting to internet your quiz progress will be lost.",
                            "OK", "FINISH"
                        )
                    }
                })
        }
    }


    protected fun hideKeyboard(view: View) {
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flag 0 hides the keyboard however it was opened.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun setStatus() {}

    /**
     * Retrofit interface for a POST to attempt/response/submit relative to the base URL, with the
     * token in the Authorization header and the answer as the body. It returns an RxJava
     * Observable, which needs the RxJava2 call adapter added to the retrofit field.
     */
    interface ListingApiService {

        @POST("attempt/response/submit")
        fun saveOfflineResponse(
            @Header("Authorization") authHeader: String,
            @Body reqStoreQuizFitb: ReqStoreQuizAnswer
        ): Observable<RespStoreQuizAnswer>
    }

}
