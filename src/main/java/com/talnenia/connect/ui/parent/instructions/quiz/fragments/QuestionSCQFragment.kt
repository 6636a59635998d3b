/*
 * Shows one single-choice quiz question: the question and four options are rendered as HTML in web
 * views, and a tapped option is highlighted and turned into an answer payload. The Next and
 * Previous buttons either send that payload through QuizFetchViewModel or queue it offline, then
 * post an EventBus event so the host moves to another question. Answer status is stored through
 * ApplicationDao with 1 after a successful send and 5 after a failed or offline one. Shared static
 * fields on QuizActivity hold the current question id, type, selected option and the offline
 * queue. A one-second timer runs only while the fragment is visible and feeds the response time.
 */
package com.talnenia.connect.ui.parent.instructions.quiz.fragments

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.RegularTextView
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

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

/**
 * Create it through newInstance so every argument read in onViewCreated is present. The question
 * must carry at least four options, because options[0] to options[3] are read directly and fewer
 * throw IndexOutOfBoundsException.
 */
class QuestionSCQFragment : Fragment() {

    /**
     * Read from the arguments in onViewCreated; every handler and helper below needs it, so none
     * may run before that.
     */
    private lateinit var question_data: Question
    /**
     * Question ids already answered. It is consulted only in the restore branch of onViewCreated.
     */
    lateinit var attemptedQuestionsList: List<String>
    /**
     * Id of the option chosen on this screen, or "" after a deselect. It is copied into the status
     * rows written after a send.
     */
    var optId: String = ""
    /**
     * Earlier responses passed in by the caller. Only the first element's responses are read, and
     * only when restoring.
     */
    lateinit var responselist: ArrayList<RespResumeQuiz>
    /**
     * Seconds on this question, starting at 1 and raised once a second while visible. It is never
     * reset, so 10 s visible, a hidden spell and 5 s more give 16.
     */
    private var timeTaken = 1
    /**
     * True once any payload has been built. Next and Previous send or queue an answer only when it
     * is true, and otherwise just navigate.
     */
    private var markedResponse = false
    /**
     * Gate for sendNextResp: 0 allows one NextQueEvent. The Next handler resets it at the start of
     * each press.
     */
    var clickCount = 0
    var sendNxt = true
    /**
     * At most one of these four flags is true. Selecting an option clears the other three, and a
     * second tap on the same option clears its own flag.
     */
    private var setOption1 = false
    private var setOption2 = false
    private var setOption3 = false
    private var setOption4 = false
    /**
     * Holds the response-time ticker. setMenuVisibility adds it and clears it, and it is disposed
     * on destroy or after a successful send.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Payload sent to the server. Keys are attemptId, questionId, questionType, responseTime,
     * options (a JSON array) and quizId. It is built by prepResponse or prepStoreResponseOffline
     * and only read after markedResponse is true, and by then one of them has set it.
     */
    private lateinit var map: HashMap<String, Any?>
    private val quizFetchViewModel: QuizFetchViewModel by inject()
    private val applicationDao by inject<ApplicationDao>()
    private val utils by inject<Utils>()
    private val detectHtml by inject<DetectHtml>()
    /**
     * Gate for sendPrevResp. It allows one PreviousQueEvent until setUserVisibleHint(true) sets it
     * again.
     */
    var sendPrev=true

    companion object {
        /**
         * Bundle key for the serialized Question. The other keys are written inline in newInstance
         * and read back with the same literals.
         */
        private const val QUESTION = "question_key"
        /**
         * position is the number shown as the question number; 1 hides Previous. lastElement
         * relabels Next as "Finish". Both lists go in as Serializable and are cast back to
         * ArrayList on read.
         */
        fun newInstance(
            describable: Question,
            position: Int, lastElement: Boolean
        ,respList:ArrayList<RespResumeQuiz>
        ,attemptedQuestionList:ArrayList<String>
        ): QuestionSCQFragment {

            val fragment = QuestionSCQFragment()
            val bundle = Bundle()
            bundle.putSerializable(QUESTION, describable)
            bundle.putInt("no", position)
            bundle.putBoolean("last_element", lastElement)
            bundle.putSerializable("option_list",respList)
            bundle.putSerializable("answered_list",attemptedQuestionList)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Uses the shared fragment_question_mcq layout, so the view ids below must exist in it.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_question_mcq, container, false)
    }

    /**
     * Everything here needs the view and the arguments: it reads the arguments, sets up and fills
     * the web views, marks this question as current on QuizActivity, restores any earlier answer
     * and wires all six click handlers.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An absent argument throws here, since arguments!! and the cast fail on null.
        question_data= arguments!!.getSerializable(QUESTION) as Question
        val textView = requireView().findViewById<TextView>(ViewIds.tv_queNo).also {
            it.text = requireArguments().getInt("no").toString()
        }
        // Unchecked casts. They hold because newInstance stores ArrayLists under these keys.
        responselist= arguments!!.getSerializable("option_list") as ArrayList<RespResumeQuiz>
        attemptedQuestionsList= arguments!!.getSerializable("answered_list") as ArrayList<String>
        // Only the question web view gets the larger default font; the option views keep the
        // WebView default.
        requireView().findViewById<WebView>(ViewIds.question_html).settings.defaultFontSize=17
        requireView().findViewById<WebView>(ViewIds.question_html).settings.javaScriptEnabled=true
        // Setting a WebViewClient makes links open inside the web view instead of handing them to
        // an external app. Each option view gets the same.
        requireView().findViewById<WebView>(ViewIds.question_html).webViewClient=object : WebViewClient() {}
        requireView().findViewById<WebView>(ViewIds.option1_html).settings.javaScriptEnabled=true
        requireView().findViewById<WebView>(ViewIds.option1_html).webViewClient=object : WebViewClient() {}
        requireView().findViewById<WebView>(ViewIds.option2_html).settings.javaScriptEnabled=true
        requireView().findViewById<WebView>(ViewIds.option2_html).webViewClient=object : WebViewClient() {}
        requireView().findViewById<WebView>(ViewIds.option3_html).settings.javaScriptEnabled=true
        requireView().findViewById<WebView>(ViewIds.option3_html).webViewClient=object : WebViewClient() {}
        requireView().findViewById<WebView>(ViewIds.option4_html).settings.javaScriptEnabled=true
        requireView().findViewById<WebView>(ViewIds.option4_html).webViewClient=object : WebViewClient() {}
        // The label changes only for the last question; the click path is the same.
        if(requireArguments().getBoolean("last_element")){
            requireView().findViewById<TextView>(ViewIds.tvQueNext).text="Finish"
        }
        // Question 1 has nowhere to go back to, so Previous is removed from the layout.
        if (requireArguments().getInt("no")==1)
        {
            requireView().findViewById<RelativeLayout>(ViewIds.que_prev).visibility=View.GONE
        }
        val typeTextView=requireView().findViewById<RegularTextView>(ViewIds.question_type).also {
            it.text=question_data.questionType
        }
        // These statics are overwritten each time a question view is created, so they describe the
        // most recently created one, not always the one on screen.
        QuizActivity.storeQuestionId = question_data.id
        QuizActivity.storeQuestionType = question_data.questionType
        QuizActivity.flagQuestionId = question_data.id
        QuizActivity.flagQuestionType = question_data.questionType
        // Cleared so the previous question's selection does not carry over; setOption1 to
        // setOption4 below refill it.
        QuizActivity.storeOption.clear()
        // A null result means no stored status, and nothing is restored.
        val questionStatus=applicationDao.getQuestionStatusById(question_data.id)
        if(questionStatus!=null){
            // Status 1 (sent) or 5 (queued or failed) means an answer exists. This only highlights
            // it: markedResponse stays false, so pressing Next without a new tap sends nothing.
            if(questionStatus.ques_status==1||questionStatus.ques_status==5){
                val optionId=questionStatus.optionId
                // The stored id is compared to each option in order. If it matches none, no option
                // is highlighted.
                if(optionId==question_data.options[0].id){
                    setOption1=true
                    setOption1()
                }else if(optionId==question_data.options[1].id){
                    setOption2=true
                    setOption2()
                }else if(optionId==question_data.options[2].id){
                    setOption3=true
                    setOption3()
                }else if(optionId==question_data.options[3].id){
                    setOption4=true
                    setOption4()
                }
            }
        }
        // set question options

        if(detectHtml.isHtml(question_data.options[0].value))
        {
            // Text that detectHtml treats as HTML loads as is; any other text is wrapped by
            // utils.getHtmlString first. All four options and the body follow this rule, with a
            // null base URL.
            requireView().findViewById<WebView>(ViewIds.option1_html).loadDataWithBaseURL(null, question_data.options[0].value, "text/html", null, null)
        }
        else{
            val optString=utils.getHtmlString(question_data.options[0].value)
            requireView().findViewById<WebView>(ViewIds.option1_html).loadDataWithBaseURL(null, optString, "text/html", null, null)
        }
        if(detectHtml.isHtml(question_data.options[1].value))
        {
            requireView().findViewById<WebView>(ViewIds.option2_html).loadDataWithBaseURL(null, question_data.options[1].value, "text/html", null, null)
        }
        else{
            val optString=utils.getHtmlString(question_data.options[1].value)

            requireView().findViewById<WebView>(ViewIds.option2_html).loadDataWithBaseURL(null, optString, "text/html", null, null)
        }
        if(detectHtml.isHtml(question_data.options[2].value))
        {
            requireView().findViewById<WebView>(ViewIds.option3_html).loadDataWithBaseURL(null, question_data.options[2].value, "text/html", null, null)
        }
        else{
            val optString=utils.getHtmlString(question_data.options[2].value)
            requireView().findViewById<WebView>(ViewIds.option3_html).loadDataWithBaseURL(null, optString, "text/html", null, null)
        }
        if(detectHtml.isHtml(question_data.options[3].value))
        {
            requireView().findViewById<WebView>(ViewIds.option4_html).loadDataWithBaseURL(null, question_data.options[3].value, "text/html", null, null)
        }
        else{
            val optString=utils.getHtmlString(question_data.options[3].value)
            requireView().findViewById<WebView>(ViewIds.option4_html).loadDataWithBaseURL(null, optString, "text/html", null, null)
        }
        // The body uses the same HTML-or-wrap rule as the options.
        if(detectHtml.isHtml(question_data.body))
        {
            requireView().findViewById<WebView>(ViewIds.question_html).loadDataWithBaseURL(null, question_data.body, "text/html", null, null)
        }
        else{
            val htmlString=utils.getHtmlString(question_data.body)
            requireView().findViewById<WebView>(ViewIds.question_html).loadDataWithBaseURL(null, htmlString, "text/html", null, null)
        }
        // This second restore path runs only when the stored boolean under that key is true and
        // the question is in the attempted list. Unlike the status restore, it calls
        // optionXSelected, which builds a payload and sets markedResponse.
        if(Prefs.getBoolean("false",false)){
            if(attemptedQuestionsList.contains(question_data.id)){
                val quesId=responselist[0].responses!!.map { responses ->
                    responses!!.questionId
                }
                // Every response for this question is replayed. Each match re-highlights, so if
                // several option ids match, the last one stays shown.
                for(ele in responselist[0].responses!!)
                {
                    if(question_data.id==ele!!.questionId)
                    {
                        // options is force-unwrapped, so a response entry for this question must
                        // carry a non-null option list.
                        for(resps in ele.options!!)
                        {
                            if(question_data.options[0].id==resps){
                                optionOneSelected()
                            }else if(question_data.options[1].id==resps){
                                optionTwoSelected()
                            }else if(question_data.options[2].id==resps){
                                optionThreeSelected()
                            }else if(question_data.options[3].id==resps){
                                optionFourSelected()
                            }
                        }
                    }
                }
            }
        }

        // Next press: send or queue the current answer, then post NextQueEvent. On the server
        // path, navigation waits for the LiveData reply.
        requireView().findViewById<RelativeLayout>(ViewIds.que_next).setOnClickListener {
            clickCount=0
            // Drops observers added by earlier presses of either button, so one reply cannot fire
            // several handlers.
            quizFetchViewModel.submittedResponse().removeObservers(this)
            quizFetchViewModel.attemptIdError().removeObservers(this)
            // LiveData replays its last value to a new observer. Keeping that old value lets the
            // observer below tell a fresh reply from a stale one by identity.
            val lastReply = quizFetchViewModel.submittedResponse().value
            if(requireView().findViewById<RelativeLayout>(ViewIds.que_next)!=null) {
                // Hidden during the send to block repeat presses. It is shown again on success, on
                // error or right after navigating.
                requireView().findViewById<RelativeLayout>(ViewIds.que_next).visibility=View.INVISIBLE
            }
            if (markedResponse) {
                // Rebuilds a payload with no selected option if the map has no entries;
                // prepResponse(null) gives "options": [].
                if (map.isEmpty()) {
                    prepResponse(null)
                }
                // When availability is true, the answer goes to the server now. Otherwise it is
                // stored through prepStoreResponseOffline.
                if (QuizActivity.availability) {
                    val list = ArrayList<String>()
                    list.addAll(QuizActivity.offlineIdList)
                    // This local map shadows the field. It is a working copy of the offline
                    // answers, while this.map below is the payload actually sent.
                    val map = HashMap<String, Any?>()
                    map.putAll(QuizActivity.offlineAnswersMap)
                    // If this question is still queued offline, it is taken out of both statics by
                    // rebuilding them from the copies. This keeps it from being sent again
                    // together with the live send.
                    if (list.contains(question_data.id)) {
                        map.remove(question_data.id)
                        list.remove(question_data.id)
                        QuizActivity.offlineIdList.clear()
                        QuizActivity.offlineAnswersMap.clear()
                        QuizActivity.offlineIdList.addAll(list)
                        QuizActivity.offlineAnswersMap.putAll(map as Map<String, Map<String, Any?>>)
                        // Sends the field payload. The result comes back through the
                        // submittedResponse LiveData observed next, not as a return value.
                        quizFetchViewModel.sendResponseToServer(this.map)
                        val submitRespResp = quizFetchViewModel.submittedResponse()
                        submitRespResp.observe(this) {
                            // A null value or the same object that was there before the send is
                            // ignored. Only a new reply counts as this answer's success.
                            if (it != null && it !== lastReply) {
                                val questionStatus = QuizUserResponse()
                                questionStatus.ques_id=question_data.id
                                questionStatus.ques_status=1
                                questionStatus.optionId=optId
                                // Status 1 marks the answer as sent; onViewCreated reads it back
                                // to re-highlight the option.
                                applicationDao.updateUserResponse(questionStatus)
                                markedResponse = true
                                // Navigation happens only after the server reply on this path.
                                sendNextResp()
                                if(requireView().findViewById<RelativeLayout>(ViewIds.que_next)!=null) {
                                    requireView().findViewById<RelativeLayout>(ViewIds.que_next).visibility=View.VISIBLE
                                }
                                // Stops the response-time ticker for this question once its answer
                                // is accepted.
                                if (!compositeDisposable.isDisposed) {
                                    compositeDisposable.dispose()
                                }
                            }
                        }
                        // On error, the status becomes 5 and the payload is queued again, but
                        // nothing moves on: the user stays on the question with Next visible.
                        quizFetchViewModel.attemptIdError().observe(this) {
                            val questionStatus = QuizUserResponse()
                            questionStatus.ques_id=question_data.id
                            questionStatus.optionId=optId
                            questionStatus.ques_status=5
                            applicationDao.updateUserResponse(questionStatus)
                            // A failed send goes back in the offline queue, so finishing the quiz sends it again.
                            QuizActivity.queueOffline(question_data.id, this.map)
                            view?.findViewById<RelativeLayout>(ViewIds.que_next)?.visibility=View.VISIBLE
                        }
                    } else {
                        // Same send and observers as above, for a question that was not in the
                        // offline queue.
                        quizFetchViewModel.sendResponseToServer(this.map)
                        val submitRespResp = quizFetchViewModel.submittedResponse()
                        submitRespResp.observe(this) {
                            if (it != null && it !== lastReply) {
                                val questionStatus = QuizUserResponse()
                                questionStatus.ques_id=question_data.id
                                questionStatus.ques_status=1
                                questionStatus.optionId=optId
                                applicationDao.updateUserResponse(questionStatus)
                                markedResponse = true
                                sendNextResp()
                                if(requireView().findViewById<RelativeLayout>(ViewIds.que_next)!=null) {
                                    requireView().findViewById<RelativeLayout>(ViewIds.que_next).visibility=View.VISIBLE
                                }
                                if (!compositeDisposable.isDisposed) {
                                    compositeDisposable.dispose()
                                }
                            }
                        }
                        quizFetchViewModel.attemptIdError().observe(this) {
                            val questionStatus = QuizUserResponse()
                            questionStatus.ques_id=question_data.id
                            questionStatus.optionId=optId
                            questionStatus.ques_status=5
                            applicationDao.updateUserResponse(questionStatus)
                            // A failed send goes back in the offline queue, so finishing the quiz sends it again.
                            QuizActivity.queueOffline(question_data.id, this.map)
                            view?.findViewById<RelativeLayout>(ViewIds.que_next)?.visibility=View.VISIBLE
                        }
                    }
                } else {
                    // With no live send, the answer is stored as status 5 and queued, and
                    // navigation happens at once.
                    prepStoreResponseOffline(optId)
                    sendNextResp()
                    if(requireView().findViewById<RelativeLayout>(ViewIds.que_next)!=null) {
                        requireView().findViewById<RelativeLayout>(ViewIds.que_next).visibility=View.VISIBLE
                    }
                }
            } else {
                // Nothing selected or built on this screen: just move on, with nothing sent or
                // queued.
                sendNextResp()
                if(requireView().findViewById<RelativeLayout>(ViewIds.que_next)!=null) {
                    requireView().findViewById<RelativeLayout>(ViewIds.que_next).visibility=View.VISIBLE
                }
            }
        }


        // Mirrors the Next handler step for step, but it hides and restores Previous and posts
        // PreviousQueEvent through sendPrevResp. clickCount is not reset here, because sendPrev is
        // the gate for this direction.
        requireView().findViewById<RelativeLayout>(ViewIds.que_prev).setOnClickListener {
            quizFetchViewModel.submittedResponse().removeObservers(this)
            quizFetchViewModel.attemptIdError().removeObservers(this)
            val lastReply = quizFetchViewModel.submittedResponse().value
            if(requireView().findViewById<RelativeLayout>(ViewIds.que_prev)!=null) {
                requireView().findViewById<RelativeLayout>(ViewIds.que_prev).visibility=View.INVISIBLE
            }

            // Same rule as Next: only a built payload is sent or queued.
            if (markedResponse) {
                if (map.isEmpty()) {
                    prepResponse(null)
                }
                if (QuizActivity.availability) {
                    val list = ArrayList<String>()
                    list.addAll(QuizActivity.offlineIdList)
                    val map = HashMap<String, Any?>()
                    map.putAll(QuizActivity.offlineAnswersMap)
                    if (list.contains(question_data.id)) {
                        map.remove(question_data.id)
                        list.remove(question_data.id)
                        QuizActivity.offlineIdList.clear()
                        QuizActivity.offlineAnswersMap.clear()
                        QuizActivity.offlineIdList.addAll(list)
                        QuizActivity.offlineAnswersMap.putAll(map as Map<String, Map<String, Any?>>)
                        quizFetchViewModel.sendResponseToServer(this.map)
                        val submitRespResp = quizFetchViewModel.submittedResponse()
                        submitRespResp.observe(this) {
                            if (it != null && it !== lastReply) {
                                val questionStatus = QuizUserResponse()
                                questionStatus.ques_id=question_data.id
                                questionStatus.ques_status=1
                                questionStatus.optionId=optId
                                applicationDao.updateUserResponse(questionStatus)
                                markedResponse = true
                                sendPrevResp()
                                if(requireView().findViewById<RelativeLayout>(ViewIds.que_prev)!=null) {
                                    requireView().findViewById<RelativeLayout>(ViewIds.que_prev).visibility=View.VISIBLE
                                }
                                if (!compositeDisposable.isDisposed) {
                                    compositeDisposable.dispose()
                                }
                            }
                        }
                        quizFetchViewModel.attemptIdError().observe(this) {
                            val questionStatus = QuizUserResponse()
                            questionStatus.ques_id=question_data.id
                            questionStatus.optionId=optId
                            questionStatus.ques_status=5
                            applicationDao.updateUserResponse(questionStatus)
                            // A failed send goes back in the offline queue, so finishing the quiz sends it again.
                            QuizActivity.queueOffline(question_data.id, this.map)
                            view?.findViewById<RelativeLayout>(ViewIds.que_prev)?.visibility=View.VISIBLE
                        }
                    } else {
                        quizFetchViewModel.sendResponseToServer(this.map)
                        val submitRespResp = quizFetchViewModel.submittedResponse()
                        submitRespResp.observe(this) {
                            if (it != null && it !== lastReply) {
                                val questionStatus = QuizUserResponse()
                                questionStatus.ques_id=question_data.id
                                questionStatus.ques_status=1
                                questionStatus.optionId=optId
                                applicationDao.updateUserResponse(questionStatus)
                                markedResponse = true
                                sendPrevResp()
                                if(requireView().findViewById<RelativeLayout>(ViewIds.que_prev)!=null) {
                                    requireView().findViewById<RelativeLayout>(ViewIds.que_prev).visibility=View.VISIBLE
                                }
                                if (!compositeDisposable.isDisposed) {
                                    compositeDisposable.dispose()
                                }
                            }
                        }
                        quizFetchViewModel.attemptIdError().observe(this) {
                            val questionStatus = QuizUserResponse()
                            questionStatus.ques_id=question_data.id
                            questionStatus.optionId=optId
                            questionStatus.ques_status=5
                            applicationDao.updateUserResponse(questionStatus)
                            // A failed send goes back in the offline queue, so finishing the quiz sends it again.
                            QuizActivity.queueOffline(question_data.id, this.map)
                            view?.findViewById<RelativeLayout>(ViewIds.que_prev)?.visibility=View.VISIBLE
                        }
                    }
                } else {
                    prepStoreResponseOffline(optId)
                    sendPrevResp()
                    if(requireView().findViewById<RelativeLayout>(ViewIds.que_prev)!=null) {
                        requireView().findViewById<RelativeLayout>(ViewIds.que_prev).visibility=View.VISIBLE
                    }
                }
            } else {
                sendPrevResp()
                if(requireView().findViewById<RelativeLayout>(ViewIds.que_prev)!=null) {
                    requireView().findViewById<RelativeLayout>(ViewIds.que_prev).visibility=View.VISIBLE
                }
            }
        }

        // Tapping an unselected option selects it and clears the other flags. Tapping the selected
        // one deselects it. Each tap queues a finish payload and rebuilds the send payload.
        requireView().findViewById<LinearLayout>(ViewIds.option1_click_web).setOnClickListener{
            if(!setOption1)
            {
                setOption1 = true
                setOption2 = false
                setOption3 = false
                setOption4 = false
                setOption1()
                optId = question_data.options[0].id
                // Publishes the current single-choice answer on QuizActivity's shared statics.
                QuizActivity.questionType = "scqquestion"
                QuizActivity.scqOption = optId
                QuizActivity.questionId = question_data.id
                    // Order matters: prepFinishResponse queues an answer under the question id,
                    // and prepResponse then builds the map the buttons will send.
                    prepFinishResponse(question_data.options[0].id)
                    prepResponse(question_data.options[0].id)
            }
            else
            {
                // Deselect clears the highlight, optId and storeOption. It builds payloads with an
                // empty options array, so the cleared answer is queued and sent as [].
                deSelectOption()
                setOption1 = false
                prepFinishResponse("")
                prepResponse("")
            }
        }
        requireView().findViewById<LinearLayout>(ViewIds.option2_click_web).setOnClickListener {
            if(!setOption2)
            {
                setOption1 = false
                setOption2 = true
                setOption3 = false
                setOption4 = false
                setOption2()
                optId = question_data.options[1].id
                QuizActivity.questionType = "scqquestion"
                QuizActivity.scqOption = optId
                QuizActivity.questionId = question_data.id

                    prepFinishResponse(question_data.options[1].id)
                    prepResponse(question_data.options[1].id)
            }
            else
            {
                deSelectOption()
                setOption2 = false
                prepFinishResponse("")
                prepResponse("")
            }


        }
        requireView().findViewById<LinearLayout>(ViewIds.option3_click_web).setOnClickListener {
            if(!setOption3)
            {
                setOption1 = false
                setOption2 = false
                setOption3 = true
                setOption4 = false
                setOption3()
                optId = question_data.options[2].id
                QuizActivity.questionType = "scqquestion"
                QuizActivity.scqOption = optId
                QuizActivity.questionId = question_data.id
                    prepFinishResponse(question_data.options[2].id)
                    prepResponse(question_data.options[2].id)
            }
            else
            {
                deSelectOption()
                setOption3 = false
                prepFinishResponse("")
                prepResponse("")
            }


        }
        requireView().findViewById<LinearLayout>(ViewIds.option4_click_web).setOnClickListener {
            if(!setOption4)
            {
                setOption1 = false
                setOption2 = false
                setOption3 = false
                setOption4 = true
                setOption4()
                optId = question_data.options[3].id
                QuizActivity.questionType = "scqquestion"
                QuizActivity.scqOption = optId
                QuizActivity.questionId = question_data.id
                    prepFinishResponse(question_data.options[3].id)
                    prepResponse(question_data.options[3].id)
            }
            else
            {
                deSelectOption()
                setOption4 = false
                prepFinishResponse("")
                prepResponse("")
            }

        }


    }

    /**
     * Disposes the ticker with the fragment, so no interval outlives it.
     */
    override fun onDestroy() {
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * Visibility drives the response-time ticker: each visible spell adds a one-second interval
     * and hiding clears it. For example, 30 visible seconds take timeTaken from 1 to 31.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {

        if (menuVisible) {
            // counts the seconds spent on this question
            val disposable =
                Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        timeTaken++
                    }
            // The ticker runs on the main thread, so timeTaken is only changed there.
            compositeDisposable.add(disposable)

        } else {
            // clear() stops the ticker but keeps the container usable, so a later visible spell
            // can add a new one.
            compositeDisposable.clear()
        }
        super.setMenuVisibility(menuVisible)
    }

    /**
     * Builds the send payload and sets markedResponse. A null or blank option gives "options": []
     * and "opt1" gives ["opt1"]. responseTime is the timeTaken at this moment, not at send time.
     */
    private fun prepResponse(selectedOption: String?) {
        map = HashMap()
        val optionArray = ArrayList<String>()
        if (!selectedOption.isNullOrBlank())
            optionArray.add(selectedOption)
        val jsonElements: JsonArray =
            GsonBuilder().create().toJsonTree(optionArray).asJsonArray
        map["attemptId"] = utils.getCurrentAttemptId()
        map["questionId"] = question_data.id
        map["questionType"] = question_data.questionType
        map["responseTime"] = timeTaken
        map["options"] = jsonElements
        map["quizId"] = utils.getCurrentQuizId()
        markedResponse = true
    }
    /**
     * Builds the same payload as prepResponse, then records status 5 and queues it under the
     * question id for a later send.
     */
    private fun prepStoreResponseOffline(selectedOption: String?) {
        map = HashMap()
        val optionArray = ArrayList<String>()
        if (!selectedOption.isNullOrBlank())
            optionArray.add(selectedOption)
        val jsonElements: JsonArray =
            GsonBuilder().create().toJsonTree(optionArray).asJsonArray
        map["attemptId"] = utils.getCurrentAttemptId()
        map["questionId"] = question_data.id
        map["questionType"] = question_data.questionType
        map["responseTime"] = timeTaken
        map["options"] = jsonElements
        map["quizId"] = utils.getCurrentQuizId()
        val questionStatus = QuizUserResponse()
        questionStatus.ques_id=question_data.id
        questionStatus.ques_status=5
        // let returns the value itself, so only null falls through to the literal "null". For
        // example, "opt2" is stored as "opt2" and null as "null".
        var temOptionId=selectedOption.let {
            selectedOption
        } ?: "null"
        questionStatus.optionId=temOptionId
        applicationDao.updateUserResponse(questionStatus)
        markedResponse = true
        // Queued under the field map, the same payload the buttons would otherwise send.
        QuizActivity.queueOffline(question_data.id, map)
    }
    /**
     * Saves the four paddings and puts them back after the background change, because setting a
     * background resource with its own padding replaces the view's padding.
     */
    private fun setViewBackgroundWithoutResettingPadding(v: View, backgroundResId: Int) {
        val paddingBottom = v.paddingBottom
        val paddingLeft = v.paddingLeft
        val paddingRight = v.paddingRight
        val paddingTop = v.paddingTop
        v.setBackgroundResource(backgroundResId)
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    /**
     * Highlights option 1 alone by showing its frame and hiding the other three. storeOption is
     * rewritten only if it does not already hold this id, so it ends holding this one id.
     */
    private fun setOption1() {
        if (!QuizActivity.storeOption.contains(question_data.options[0].id)) {
            QuizActivity.storeOption.clear()
            QuizActivity.storeOption.add(question_data.options[0].id)
        }

        // Exactly one frame is visible after each setOptionN, which matches the single flag set by
        // the click handlers.
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_1).visibility=View.VISIBLE
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_2).visibility=View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_3).visibility=View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_4).visibility=View.GONE
    }

    private fun setOption2() {
        if (!QuizActivity.storeOption.contains(question_data.options[1].id)) {
            QuizActivity.storeOption.clear()
            QuizActivity.storeOption.add(question_data.options[1].id)
        }
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_1).visibility=View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_2).visibility=View.VISIBLE
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_3).visibility=View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_4).visibility=View.GONE
    }

    private fun setOption3() {
        if (!QuizActivity.storeOption.contains(question_data.options[2].id)) {
            QuizActivity.storeOption.clear()
            QuizActivity.storeOption.add(question_data.options[2].id)
        }
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_1).visibility=View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_2).visibility=View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_3).visibility=View.VISIBLE
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_4).visibility=View.GONE

    }

    private fun setOption4() {
        if (!QuizActivity.storeOption.contains(question_data.options[3].id)) {
            QuizActivity.storeOption.clear()
            QuizActivity.storeOption.add(question_data.options[3].id)
        }
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_1).visibility=View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_2).visibility=View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_3).visibility=View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_4).visibility=View.VISIBLE
    }

    /**
     * Clears every highlight and the stored choice. The setOption flag itself is cleared by the
     * caller.
     */
    private fun deSelectOption() {
        QuizActivity.storeOption.clear()
        optId = ""
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_1).visibility=View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_2).visibility=View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_3).visibility=View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.corrquizFrame_4).visibility=View.GONE
    }

    /**
     * Used by the restore path. Unlike a tap, it does not touch the setOption flags or
     * QuizActivity's current-answer statics, but it does build the payload and set markedResponse.
     */
    fun optionOneSelected() {
        setOption1()
        optId = question_data.options[0].id
        prepResponse(question_data.options[0].id)
    }

    fun optionTwoSelected() {
        setOption2()
        optId = question_data.options[1].id
        prepResponse(question_data.options[1].id)
    }

    fun optionThreeSelected() {
        setOption3()
        optId = question_data.options[2].id
        prepResponse(question_data.options[2].id)
    }

    fun optionFourSelected() {
        setOption4()
        optId = question_data.options[3].id
        prepResponse(question_data.options[3].id)
    }
    /**
     * Tints the web view's background with the quiz colour and reloads it. The colour is skipped
     * if the fragment has no context.
     */
    fun makeSelection(webview:WebView) {
        context?.let {
            webview.setBackgroundColor(ContextCompat.getColor(it,R.color.quiz_color))
        }

        // A new WebViewClient is set before reload, so navigation stays inside the web view.
        webview.webViewClient= object : WebViewClient() {}
        webview.reload()
    }
    /**
     * Same steps as makeSelection, with a white background.
     */
    fun makeDeselection(webView: WebView){
        context?.let {
            webView.setBackgroundColor(ContextCompat.getColor(it,R.color.white))
        }
        webView.webViewClient= object : WebViewClient() {}
        webView.reload()
    }

    /**
     * Builds the same fields as prepResponse into a local map and queues it under the question id,
     * without touching the field map.
     */
    private fun prepFinishResponse(selectedOption: String?) {
        val map = HashMap<String, Any?>()
        val optionArray = ArrayList<String>()
        if (!selectedOption.isNullOrBlank())
            optionArray.add(selectedOption)

        val jsonElements: JsonArray =
            GsonBuilder().create().toJsonTree(optionArray).asJsonArray

        map["attemptId"] = utils.getCurrentAttemptId()
        map["questionId"] = question_data.id
        map["questionType"] = question_data.questionType
        map["responseTime"] = timeTaken
        map["options"] = jsonElements
        map["quizId"] = utils.getCurrentQuizId()
        // A repeat selection only replaces the stored payload.
        QuizActivity.queueOffline(question_data.id, map)
        markedResponse = true
    }

    /**
     * Posts at most one NextQueEvent per press: the Next handler zeroes clickCount, and the first
     * call raises it to 1, which blocks further calls.
     */
    fun sendNextResp() {
        if (clickCount == 0) {
            clickCount++
            EventBus.getDefault().post(NextQueEvent())
        }
    }
    /**
     * Posts one PreviousQueEvent, then blocks further posts until setUserVisibleHint(true) re-arms
     * sendPrev.
     */
    fun sendPrevResp()
    {
        if(sendPrev)
        {
            EventBus.getDefault().post(PreviousQueEvent())
            sendPrev=false
        }

    }

    /**
     * Becoming visible re-arms both navigation gates, so each visit can post one Previous event.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser){
            sendNxt=true
            sendPrev=true
        }


    }


}
