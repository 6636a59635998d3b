/*
 * Shows one numeric-answer quiz question and sends the typed answer when the user moves to the
 * next or previous question. onViewCreated reads the question and resume data from the arguments
 * that newInstance builds, fills the answer box from the local DAO and, when a stored flag is set,
 * from resumed responses, then renders the body in a WebView. Each edit of the answer box copies
 * the text into QuizActivity's static fields and queues it offline. The next and previous buttons
 * either post the answer through QuizFetchViewModel and wait on its LiveData, or save it locally,
 * then post an EventBus event to change page. A per-second timer started in setMenuVisibility
 * supplies responseTime and is stopped for good once either button is pressed.
 */
package com.talnenia.connect.ui.parent.instructions.quiz.fragments

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.chirm.connect.R
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.pixplicity.easyprefs.library.Prefs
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
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.fragment_question_numeric.view.*
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

class QuestionNUMERICFragment : Fragment() {

    /**
     * Holds the same value as the companion's QUESTION constant; both name the bundle entry that
     * carries the Question.
     */
    private val QUESTION = "question_key"
    private lateinit var questionData: Question
    /**
     * Filled from the "option_list" argument; only index 0 is ever read, when prefilling a resumed
     * answer.
     */
    lateinit var responselist: ArrayList<RespResumeQuiz>
    /**
     * Ids of questions already answered in a resumed attempt; a prefill from responselist happens
     * only when this question's id is listed here.
     */
    lateinit var attemptedQuestionsList: List<String>
    /**
     * Guard for sendNextResp: the next button resets it to 0, and the first NextQueEvent sets it
     * to 1, so repeated reply deliveries after one tap post only a single event.
     */
    var clickCount = 0
    private val utils:Utils by inject()
    /**
     * Shared request body for prepNextResponse and prepPrevResponse; every call overwrites all
     * seven keys, so no value from an earlier tap survives.
     */
    private val map = HashMap<String, Any>()
    /**
     * Starts at 1 rather than 0, so an answer sent after 5 full ticks reports 6 seconds.
     */
    private var timeTaken = 1
    /**
     * Holds the timer subscription; once disposed it cannot be reused, because RxJava disposes at
     * once anything added to a disposed CompositeDisposable.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    private val detectHtml: DetectHtml by inject()
    private val quizFetchViewModel: QuizFetchViewModel by inject()
    private val applicationDao: ApplicationDao by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_question_numeric, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fails with a null-pointer error if the fragment was created without the bundle that
        // newInstance builds.
        questionData = arguments!!.getSerializable(QUESTION) as Question

        requireView().tv_queNo.text = arguments!!.getInt("no").toString()
        responselist = arguments!!.getSerializable("option_list") as ArrayList<RespResumeQuiz>
        // The bundle entry is an ArrayList<String>, matching what newInstance stores.
        attemptedQuestionsList = arguments!!.getSerializable("answered_list") as ArrayList<String>
        requireView().que_next.visibility = View.VISIBLE
        requireView().que_prev.visibility = View.VISIBLE
        requireView().question_html.settings.defaultFontSize = 17
        requireView().question_html.settings.javaScriptEnabled = true
        // An empty WebViewClient makes the WebView handle link loads itself instead of handing
        // them to another app.
        requireView().question_html.webViewClient = object : WebViewClient() {}

        // Cleared first so an answer left from the previous question does not carry over when this
        // one has no saved response.
        QuizActivity.storeAnswer = ""

        // Tapping the question number shows the locally stored optionValue for this question, if a
        // record exists.
        requireView().tv_queNo.setOnClickListener {
            val userResponse = applicationDao.getQuestionStatusById(questionData!!.id)
            if(userResponse!=null){
                utils.showMessage(userResponse.optionValue)
            }
        }

        // getBoolean returns false when the key is absent, so the label stays unchanged unless
        // newInstance passed true.
        if(arguments?.getBoolean("last_element")!!) {
            requireView().tvQueNext.text = "Finish"
        }

        // The first question (position 1) has nothing before it, so its previous button is
        // removed.
        if(arguments!!.getInt("no") == 1){
            requireView().que_prev.visibility = View.GONE
        }

        requireView().question_type.text = questionData.questionType

        // Publishes this question's id and type through QuizActivity statics so the activity can
        // act on the page that is currently shown.
        QuizActivity.storeQuestionId = questionData!!.id
        QuizActivity.storeQuestionType = questionData!!.questionType
        QuizActivity.flagQuestionId = questionData!!.id
        QuizActivity.flagQuestionType = questionData!!.questionType
        QuizActivity.storeOption.clear()
        // Status 1 is written after a server reply and 5 after a failed or offline save; in both
        // cases the stored text is restored and mirrored into storeAnswer.
        val userResponse = applicationDao.getQuestionStatusById(questionData!!.id)
        if(userResponse!=null) {
            if (userResponse.ques_status == 1 || userResponse.ques_status == 5) {
                requireView().user_answer.setText(userResponse.optionValue, TextView.BufferType.EDITABLE)
                QuizActivity.storeAnswer = userResponse.optionValue
            }
        }
        requireView().user_answer.setTypeface(utils.getRegularFont())

        // Reads a preference stored under the key "false"; the resume prefill runs only when that
        // entry holds true, and it runs after the DAO prefill, so it overrides it.
        if (Prefs.getBoolean("false", false)) {
            if(attemptedQuestionsList!!.contains(questionData!!.id)) {
                // Checks only the first RespResumeQuiz entry; a matching questionId writes its
                // answer into the box.
                responselist[0].responses!!.forEach {
                    if (questionData!!.id == it!!.questionId) {
                        requireView().user_answer.setText("${it.answer}", TextView.BufferType.EDITABLE)
                    }
                }
            }
        }

        // Registered after both prefills, so their setText calls do not trigger it; only later
        // edits reach the statics and the offline queue.
        requireView().user_answer.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                QuizActivity.questionId = questionData?.id ?: ""
                QuizActivity.questionType = "NUMERALSQUESTION"
                QuizActivity.numeralsOption = requireView().user_answer.text.toString()
                // Queues on every change, so typing "42" queues "4" and then "42", and the last
                // text typed is what the queue holds for this id.
                prepFinishResponse(requireView().user_answer.text.toString())
                QuizActivity.storeAnswer = requireView().user_answer.text.toString()
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {}

        })

        requireView().que_next.setOnClickListener {
            // Hidden until the send finishes or is saved, so the user cannot start a second
            // submission while one is pending.
            requireView().que_next.visibility = View.INVISIBLE
            QuizActivity.questionId = questionData?.id ?: ""
            // Rearms sendNextResp for this tap.
            clickCount = 0
            prepNextResponse(requireView().user_answer.text.toString())
        }

        requireView().que_prev.setOnClickListener {
            requireView().que_prev.visibility = View.INVISIBLE
            QuizActivity.questionId = questionData?.id ?: ""
            prepPrevResponse(requireView().user_answer.text.toString())
        }

        if (detectHtml.isHtml(questionData.body)) {
            requireView().question_html.loadDataWithBaseURL(null,
                questionData.body,
                "text/html", "UTF-8",
                null
            )
        } else {
            requireView().question_html.loadDataWithBaseURL(null,
                utils.getHtmlString(questionData.body),
                "text/html", "UTF-8", null
            )
        }
    }

    /**
     * The pager calls this with true when the page comes into view; each call starts a new
     * one-second ticker that increments timeTaken on the main thread.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        if (menuVisible) {
            // Counts the seconds spent on this question
            val disposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{
                    timeTaken++
                }
            compositeDisposable.add(disposable)
        } else {
            // clear disposes the ticker but leaves the container usable, so timeTaken keeps
            // accumulating across later visits instead of restarting.
            compositeDisposable.clear()
        }
        super.setMenuVisibility(menuVisible)
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Builds the request body and, when QuizActivity.availability is true, posts it and moves
     * forward only after a new server reply; otherwise it saves locally with status 5 and moves on
     * at once.
     */
    private fun prepNextResponse(optionData: String) {
        // Drops observers from any earlier tap; without this, each tap would add another pair and
        // one reply would run the handlers several times.
        quizFetchViewModel.submittedResponse().removeObservers(this)
        quizFetchViewModel.attemptIdError().removeObservers(this)
        // LiveData hands its current value to a newly added observer straight away; keeping that
        // value lets the observer skip it by identity and react only to the reply to this send.
        val lastReply = quizFetchViewModel.submittedResponse().value
        val listOption: ArrayList<Any> = ArrayList()
        // Numeric questions have no option ids, so "options" is always an empty JSON array.
        val asJsonArray: JsonArray = GsonBuilder().create().toJsonTree(listOption).asJsonArray

        map["attemptId"] = utils.getCurrentAttemptId()!!
        map["questionId"] = questionData!!.id
        map["questionType"] = questionData!!.questionType
        map["responseTime"] = timeTaken
        map["answer"] = optionData
        map["options"] = asJsonArray
        map["quizId"] = utils.getCurrentQuizId()!!

        // When availability is true, this question is first dropped from the offline queue and
        // then sent directly. The copy, clear and refill steps leave both collections without this
        // id, until a failed send queues it again.
        if(QuizActivity.availability){
            val tempList = ArrayList(QuizActivity.offlineIdList)
            val tempMap = HashMap(QuizActivity.offlineAnswersMap)
            if(tempList.contains(questionData.id)){
                tempMap.remove(questionData.id)
                tempList.remove(questionData.id)
                QuizActivity.offlineIdList.clear()
                QuizActivity.offlineAnswersMap.clear()
                QuizActivity.offlineIdList.addAll(tempList)
                QuizActivity.offlineAnswersMap.putAll(tempMap)
                quizFetchViewModel.sendResponseToServer(map)
                // The identity check against lastReply also drops a null value or the stale reply
                // from a previous question.
                quizFetchViewModel.submittedResponse().observe(this, Observer { response ->
                    if (response != null && response !== lastReply) {
                        val userResponse = QuizUserResponse()
                        userResponse.ques_id = response.questionId
                        userResponse.optionId = optionData
                        userResponse.ques_status = 1
                        applicationDao.updateUserResponse(userResponse)
                        // Moves to the next page, then shows the button again in case this page is
                        // reused.
                        sendNextResp()
                        requireView().que_next?.visibility = View.VISIBLE
                        if(!compositeDisposable.isDisposed){
                            compositeDisposable.dispose()
                        }
                    }
                })
                // On error the answer is recorded locally with status 5 and the button comes back,
                // but no page change is posted, so the user stays on this question.
                quizFetchViewModel.attemptIdError().observe(this, Observer {
                    val userResponse = QuizUserResponse()
                    userResponse.ques_id = questionData!!.id
                    userResponse.optionId = optionData
                    userResponse.ques_status = 5
                    applicationDao.updateUserResponse(userResponse)
                    // A failed send goes back in the offline queue, so finishing the quiz sends it again.
                    QuizActivity.queueOffline(questionData!!.id, map)
                    requireView().que_next?.visibility = View.VISIBLE
                })
            }else{
                // The id was not in the offline queue, so the map is posted as is with the same
                // reply and error handling.
                quizFetchViewModel.sendResponseToServer(map)
                quizFetchViewModel.submittedResponse().observe(this, Observer { response ->
                    if (response != null && response !== lastReply) {
                        val userResponse = QuizUserResponse()
                        userResponse.ques_id = response.questionId
                        userResponse.optionId = optionData
                        userResponse.ques_status = 1
                        applicationDao.updateUserResponse(userResponse)
                        sendNextResp()
                        requireView().que_next?.visibility = View.VISIBLE
                        if(!compositeDisposable.isDisposed){
                            compositeDisposable.dispose()
                        }
                    }
                })
                quizFetchViewModel.attemptIdError().observe(this, Observer {
                    val userResponse = QuizUserResponse()
                    userResponse.ques_id = questionData!!.id
                    userResponse.optionId = optionData
                    userResponse.ques_status = 5
                    applicationDao.updateUserResponse(userResponse)
                    // A failed send goes back in the offline queue, so finishing the quiz sends it again.
                    QuizActivity.queueOffline(questionData!!.id, map)
                    requireView().que_next?.visibility = View.VISIBLE
                })
            }
        }else{
            // Without availability nothing is posted: the answer is saved with status 5, queued,
            // and the page advances straight away.
            val userResponse = QuizUserResponse()
            userResponse.ques_id = questionData!!.id
            userResponse.optionId = optionData
            userResponse.ques_status = 5
            applicationDao.updateUserResponse(userResponse)
            // A repeat save replaces the earlier entry.
            QuizActivity.queueOffline(questionData.id, map)
            sendNextResp()
            requireView().que_next?.visibility = View.VISIBLE
        }
        // Runs right after the send starts, not after the reply, so responseTime stops counting at
        // the moment of the tap.
        if(!compositeDisposable.isDisposed){
            compositeDisposable.dispose()
        }
    }

    /**
     * Mirrors prepNextResponse but posts PreviousQueEvent and restores que_prev; the offline
     * branch differs only in how ques_status is set.
     */
    private fun prepPrevResponse(optionData: String) {
        quizFetchViewModel.submittedResponse().removeObservers(this)
        quizFetchViewModel.attemptIdError().removeObservers(this)
        val lastReply = quizFetchViewModel.submittedResponse().value
        val listOption: ArrayList<Any> = ArrayList()
        val asJsonArray: JsonArray = GsonBuilder().create().toJsonTree(listOption).asJsonArray

        map["attemptId"] = utils.getCurrentAttemptId()!!
        map["questionId"] = questionData!!.id
        map["questionType"] = questionData!!.questionType
        map["responseTime"] = timeTaken
        map["answer"] = optionData
        map["options"] = asJsonArray
        map["quizId"] = utils.getCurrentQuizId()!!

        if(QuizActivity.availability){
            val tempList = ArrayList(QuizActivity.offlineIdList)
            val tempMap = HashMap(QuizActivity.offlineAnswersMap)
            if(tempList.contains(questionData.id)){
                tempMap.remove(questionData.id)
                tempList.remove(questionData.id)
                QuizActivity.offlineIdList.clear()
                QuizActivity.offlineAnswersMap.clear()
                QuizActivity.offlineIdList.addAll(tempList)
                QuizActivity.offlineAnswersMap.putAll(tempMap)
                quizFetchViewModel.sendResponseToServer(map)
                quizFetchViewModel.submittedResponse().observe(this, Observer { response ->
                    if (response != null && response !== lastReply) {
                        val userResponse = QuizUserResponse()
                        userResponse.ques_id = response.questionId
                        userResponse.optionId = optionData
                        userResponse.ques_status = 1
                        applicationDao.updateUserResponse(userResponse)
                        sendPrevResp()
                        requireView().que_prev?.visibility = View.VISIBLE
                        if(!compositeDisposable.isDisposed){
                            compositeDisposable.dispose()
                        }
                    }
                })
                quizFetchViewModel.attemptIdError().observe(this, Observer {
                    val userResponse = QuizUserResponse()
                    userResponse.ques_id = questionData!!.id
                    userResponse.optionId = optionData
                    userResponse.ques_status = 5
                    applicationDao.updateUserResponse(userResponse)
                    // A failed send goes back in the offline queue, so finishing the quiz sends it again.
                    QuizActivity.queueOffline(questionData!!.id, map)
                    requireView().que_prev?.visibility = View.VISIBLE
                })
            }else{
                quizFetchViewModel.sendResponseToServer(map)
                quizFetchViewModel.submittedResponse().observe(this, Observer { response ->
                    if (response != null && response !== lastReply) {
                        val userResponse = QuizUserResponse()
                        userResponse.ques_id = response.questionId
                        userResponse.optionId = optionData
                        userResponse.ques_status = 1
                        applicationDao.updateUserResponse(userResponse)
                        sendPrevResp()
                        requireView().que_prev?.visibility = View.VISIBLE
                        if(!compositeDisposable.isDisposed){
                            compositeDisposable.dispose()
                        }
                    }
                })
                quizFetchViewModel.attemptIdError().observe(this, Observer {
                    val userResponse = QuizUserResponse()
                    userResponse.ques_id = questionData!!.id
                    userResponse.optionId = optionData
                    userResponse.ques_status = 5
                    applicationDao.updateUserResponse(userResponse)
                    // A failed send goes back in the offline queue, so finishing the quiz sends it again.
                    QuizActivity.queueOffline(questionData!!.id, map)
                    requireView().que_prev?.visibility = View.VISIBLE
                })
            }
        }else{
            val userResponse = QuizUserResponse()
            userResponse.ques_id = questionData!!.id
            userResponse.optionId = optionData
            // ques_status is set to 5 only when the text has non-whitespace characters; for empty
            // or blank text the record is written with the status left as QuizUserResponse
            // constructs it.
            if(requireView().user_answer.text.toString()==""){

            }else if(requireView().user_answer.text.toString().isBlank()){

            }else{
                userResponse.ques_status = 5
            }
            applicationDao.updateUserResponse(userResponse)
            // Queued even when the text is blank, so an empty answer still takes this id's place
            // in the offline queue.
            QuizActivity.queueOffline(questionData.id, map)
            sendPrevResp()
            requireView().que_prev?.visibility = View.VISIBLE
        }
        if(!compositeDisposable.isDisposed){
            compositeDisposable.dispose()
        }
    }

    /**
     * Uses a local map rather than the field, so keystroke queuing never overwrites the body that
     * a pending send was built from.
     */
    private fun prepFinishResponse(optionData: String) {

        val map = HashMap<String, Any>()
        val listOption: ArrayList<Any> = ArrayList()
        val asJsonArray: JsonArray = GsonBuilder().create().toJsonTree(listOption).asJsonArray

        map["attemptId"] = utils.getCurrentAttemptId()!!
        map["questionId"] = questionData!!.id
        map["questionType"] = questionData!!.questionType
        map["responseTime"] = timeTaken
        map["answer"] = optionData
        map["options"] = asJsonArray
        map["quizId"] = utils.getCurrentQuizId()!!

        QuizActivity.queueOffline(questionData.id, map)
    }

    /**
     * Rearms the previous-page guard each time the pager reports this page as visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(isVisibleToUser){
            sendNxt=true;
            sendPrev=true
    }
    }
    var sendNxt:Boolean = true
    /**
     * Posts at most one NextQueEvent per tap of the next button, through the clickCount guard.
     */
    fun sendNextResp(){

            if (clickCount == 0) {
                clickCount = 1
                EventBus.getDefault().post(NextQueEvent())
            }

    }
    var sendPrev:Boolean = true



    /**
     * Posts at most one PreviousQueEvent until the page becomes visible again, when
     * setUserVisibleHint sets sendPrev back to true.
     */
    fun sendPrevResp(){
        if(sendPrev){
            EventBus.getDefault().post(PreviousQueEvent())
            sendPrev=false
        }
    }

    companion object{
        private const val QUESTION = "question_key"

        /**
         * Stores the keys that onViewCreated reads; position is 1-based, since onViewCreated
         * treats 1 as the first question and shows it as the question number.
         */
        fun newInstance(describable: Question, position: Int, lastElement: Boolean, respList: ArrayList<RespResumeQuiz>,
                        attemptedQuestionList:ArrayList<String>):QuestionNUMERICFragment{

            val fragment = QuestionNUMERICFragment()
            val bundle = Bundle()
            bundle.putSerializable("question_key", describable)
            bundle.putInt("no",position)
            bundle.putBoolean("last_element",lastElement)
            bundle.putSerializable("option_list", respList)
            bundle.putSerializable("answered_list", attemptedQuestionList)
            fragment.arguments = bundle
            return fragment

        }
    }
}
