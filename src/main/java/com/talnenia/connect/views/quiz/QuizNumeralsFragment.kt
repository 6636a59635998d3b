/*
 * Shows one numeric-answer question of MainQuizActivity's quiz and writes the typed value into the
 * shared MainQuizActivity.answerMap, keyed by question id, on every edit. Previous and next events
 * stamp the answer with a status and the time spent, then send it. The finish event first sends
 * every other question's status-2 answer one after another, then this question's answer. Only when
 * that last store succeeds does it call the finish API and open the analysis screen. The finish
 * flag carries the finish request across these asynchronous callbacks and is cleared once it is
 * used or when a store fails.
 */
package com.talnenia.connect.views.quiz

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import butterknife.BindView
import butterknife.ButterKnife
import com.chirm.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.quiz.AnswersType
import com.talnenia.connect.model.quiz.DataItem
import com.talnenia.connect.model.quiz.ReqFinishQuiz
import com.talnenia.connect.model.quiz.ReqStoreQuizAnswer
import com.talnenia.connect.model.quiz.RespFinishQuiz
import com.talnenia.connect.model.quiz.RespStoreQuizAnswer
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.parent.analysis.QuizAnalysisActivity
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.FinishEvent
import com.talnenia.connect.utils.events.NextQueEvent
import com.talnenia.connect.utils.events.PreviousQueEvent
import katex.hourglass.`in`.mathlib.MathView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.util.concurrent.TimeUnit.MILLISECONDS

/**
 * A numeric-answer question of the old quiz engine (MainQuizActivity): the question, a number typed by the student
 * kept in MainQuizActivity.answerMap as a "Numeric" answer, stored on previous / next, and the quiz finished from here
 * on FinishEvent, as QuizMcqFragment / QuizScqFragment do for their questions.
 */
class QuizNumeralsFragment : Fragment() {
    @BindView(R.id.wbMathQue)
    lateinit var wbMathQue: MathView
    @BindView(R.id.question_html)
    lateinit var question_html: WebView

    var data: DataItem = DataItem()
    private var finish = false
    /**
     * Set in onResume, so leaving the page and coming back restarts the time counted for this
     * answer.
     */
    private var startTym = 0L
    private val detectHtml: DetectHtml by inject()
    private val utils: Utils by inject()
    private val userService: UserService = ApiUtils.userService

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_quiz_numerals, container, false)
        ButterKnife.bind(this, view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        data = requireArguments().getSerializable("quizquestion") as DataItem
        // These statics tell MainQuizActivity which question is on screen; the type falls back to
        // "Numeric" when the question has none.
        MainQuizActivity.queId = data.id
        MainQuizActivity.queType = data.questionType ?: "Numeric"
        view.findViewById<TextView>(R.id.tvQno).text = requireArguments().getInt("QUENO").toString()
        val body = data.body ?: ""
        // A body that is not HTML is wrapped by utils.getHtmlString before MathView renders it.
        wbMathQue.setDisplayText(if (detectHtml.isHtml(body)) body else utils.getHtmlString(body))
        val answer = view.findViewById<EditText>(R.id.etNumeralAnswer)
        // Restores an earlier typed answer; setText runs before the watcher is attached, so
        // restoring does not rewrite the map entry.
        MainQuizActivity.answerMap[data.id]?.answer?.firstOrNull()?.let { answer.setText(it) }
        answer.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val typed = s.toString().trim()
                // Clearing the field removes the entry, so the question counts as unanswered
                // rather than answered with an empty string.
                if (typed.isEmpty()) {
                    MainQuizActivity.answerMap.remove(data.id)
                } else {
                    // An existing entry is reused so its status and time are kept; only the answer
                    // and the type are replaced.
                    val entry = MainQuizActivity.answerMap[data.id] ?: AnswersType()
                    entry.answer = arrayListOf(typed)
                    entry.type = "Numeric"
                    MainQuizActivity.answerMap[data.id] = entry
                }
            }
        })
    }

    /** Status 1 when stored online, 2 when the answer was given offline (sent before finishing); time in seconds. */
    private fun markAnswer() {
        // An unanswered question has no entry to stamp; request then falls back to the seconds
        // elapsed since onResume.
        val entry = MainQuizActivity.answerMap[data.id] ?: return
        entry.status = if (MainQuizActivity.availability) 1 else 2
        // Example: 95 400 ms since onResume is stored as 95 seconds, because toSeconds truncates.
        entry.time = MILLISECONDS.toSeconds(System.currentTimeMillis() - startTym)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PreviousQueEvent) {
        markAnswer()
        postResponse()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NextQueEvent) {
        markAnswer()
        postResponse()
    }

    /** Answers given offline (status 2) are sent first, then this question's answer, then the quiz is finished. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FinishEvent) {
        markAnswer()
        val offline = ArrayList<ReqStoreQuizAnswer>()
        for (id in MainQuizActivity.qIdList) {
            val entry = MainQuizActivity.answerMap[id]
            // This page's question is skipped here because postResponse sends it last; following
            // qIdList keeps the other answers in quiz order.
            if (id != data.id && entry != null && entry.status == 2) offline.add(request(id, entry))
        }
        // Set before any store starts, so the callback of the final store in postResponse knows to
        // finish the quiz.
        finish = true
        storeInOrder(offline)
    }

    private fun storeInOrder(reqs: List<ReqStoreQuizAnswer>) {
        // Each store starts only after the previous one succeeds. A failed store never invokes its
        // continuation, so the chain stops and onFailure drops the finish. Example: offline [a, b]
        // stores a, then b, then this question.
        if (reqs.isEmpty()) postResponse() else store(reqs.first()) { storeInOrder(reqs.drop(1)) }
    }

    /** A numeric answer goes as its text; another page's offline answer (MCQ/SCQ) as its option ids. */
    private fun request(id: String, entry: AnswersType?): ReqStoreQuizAnswer {
        val req = ReqStoreQuizAnswer()
        // When there is no entry, this page's own question type decides the request's shape.
        val numeric = (entry?.type ?: data.questionType) == "Numeric"
        // A numeric answer travels as text with empty options; other types send their chosen
        // option ids in options and an empty answer.
        req.answer = if (numeric) entry?.answer?.firstOrNull() ?: "" else ""
        req.attemptId = utils.currentAttemptId
        req.questionId = id
        req.questionType = entry?.type ?: data.questionType
        // A stamped time is used when present; otherwise the seconds since onResume are sent.
        req.responseTime = entry?.time ?: MILLISECONDS.toSeconds(System.currentTimeMillis() - startTym)
        req.quizId = utils.currentQuizId
        req.options = if (numeric) ArrayList() else ArrayList(entry?.answer.orEmpty())
        return req
    }

    fun postResponse() {
        store(request(data.id, MainQuizActivity.answerMap[data.id])) {
            // The flag is reset before the finish call, so a later store callback cannot trigger a
            // second finish.
            if (finish) {
                finish = false
                callFinishApi()
            }
        }
    }

    private fun store(req: ReqStoreQuizAnswer, stored: (() -> Unit)?) {
        val token = "Bearer " + Prefs.getString("token", " ")
        userService.storeQuizAnswer(token, req).enqueue(object : Callback<RespStoreQuizAnswer> {
            override fun onResponse(call: Call<RespStoreQuizAnswer>, response: Response<RespStoreQuizAnswer>) {
                // Any code other than 200, including other 2xx codes, is routed through onFailure.
                if (response.code() == 200) stored?.invoke() else onFailure(call, HttpException(response))
            }

            // A refused or failed store: the answer is sent again with the offline ones (status 2)
            // when the quiz is finished, and a finish asked for now is asked for again by the student.
            override fun onFailure(call: Call<RespStoreQuizAnswer>, t: Throwable) {
                Log.i("failed", "failed")
                // Status 2 puts this answer into the batch that the next finish sends first.
                MainQuizActivity.answerMap[req.questionId]?.status = 2
                if (finish) {
                    finish = false
                    utils.showError("Could not finish the quiz, please try again")
                }
            }
        })
    }

    fun callFinishApi() {
        // The finish request repeats this question's stored-answer fields and adds "mobile" as its
        // last argument.
        val stored = request(data.id, MainQuizActivity.answerMap[data.id])
        val req = ReqFinishQuiz(stored.answer, stored.attemptId, stored.questionId, stored.questionType,
            stored.responseTime, stored.quizId, stored.options, "mobile")
        val token = "Bearer " + Prefs.getString("token", " ")
        userService.finishQuiz(token, req).enqueue(object : Callback<RespFinishQuiz> {
            override fun onResponse(call: Call<RespFinishQuiz>, response: Response<RespFinishQuiz>) {
                // A non-200 reply shows the error through onFailure, and the following check keeps
                // the success path from running.
                if (response.code() != 200) onFailure(call, HttpException(response))
                if (response.code() == 200) {
                    val bundle = Bundle()
                    bundle.putString("callingactivity", "Quiz")
                    Prefs.putString("feedbacktype", "quiz")
                    // The analysis screen starts only while the fragment still has a context;
                    // MainQuizActivity is finished in either case.
                    if (context != null) utils.startNewActivity(requireContext(), bundle, QuizAnalysisActivity::class.java)
                    MainQuizActivity.getInstance().finish()
                }
            }

            override fun onFailure(call: Call<RespFinishQuiz>, t: Throwable) {
                Log.i("failed", "failed")
                utils.showError("Could not finish the quiz, please try again")
            }
        })
    }

    override fun onResume() {
        super.onResume()
        startTym = System.currentTimeMillis()
    }

    override fun onStart() {
        super.onStart()
        // Only fragments between onStart and onStop receive previous, next and finish events,
        // because registration happens here and is removed in onStop.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
