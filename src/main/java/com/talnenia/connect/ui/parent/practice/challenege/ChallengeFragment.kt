/*
 * Shows one single-choice practice question as a pager page: the question body, its four options
 * and, later, its solution are rendered into WebViews, wrapping plain text through
 * utils.getHtmlString. Tapping an option records its id and index in optId and setselected. The
 * first button press reveals the solution and colours the right and wrong answers; the second
 * press posts an event to the host and uploads the answer through callSetChallengeApi.
 * setMenuVisibility runs a one-second counter while the page is visible. The upload's response
 * time comes from counters shared on PracticeActivity.
 */
package com.talnenia.connect.ui.parent.practice.challenege

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.GsonBuilder
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.model.practice.QuestionsItem
import com.talnenia.connect.model.practice.ReqStoreChallengeAnswer
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.parent.practice.PracticeActivity
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.ChallengeQuestionsEvents
import com.talnenia.connect.utils.events.FinishChallengeQuestionEvents
import com.talnenia.connect.utils.events.PauseTimer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.concurrent.TimeUnit

class ChallengeFragment : Fragment() {
    /**
     * Filled from the arguments in onViewCreated; every later method dereferences questionId,
     * options and their fields with !!, so a question with null parts or fewer than four options
     * throws.
     */
    private lateinit var question_data: QuestionsItem
    private lateinit var map: HashMap<String, Any>
    private val detectHtml: DetectHtml by inject()
    /**
     * False until the first button press reveals the solution; it then stays true, so every
     * further press takes the upload branch.
     */
    private var loadNextQue = false
    private val utils: Utils by inject()
    /**
     * Starts at 1 and gains one per second while the page is visible, so a page shown for 3
     * seconds holds 4.
     */
    private var timeTaken = 1
    private val compositeDisposable = CompositeDisposable()
    private val applicationDao: ApplicationDao by inject()
    private var userResponseId=""
    private var optId = ""
    /**
     * Index 0 to 3 of the tapped option, or -1 while nothing has been tapped; setRightAnswer and
     * setWrongAnswer read it to choose which views to colour.
     */
    private var setselected=-1
    /**
     * The "no" and "total" arguments; when they are equal, the reveal relabels the button "Finish"
     * instead of "Next".
     */
    private var pos = -1
    private var tot = -1



    companion object {

        private const val QUESTION = "question_key"


        /**
         * The question travels as a Serializable, so QuestionsItem and its nested types must be
         * serializable. For example, newInstance(item, 5, 5) builds a page whose button ends on
         * "Finish".
         */
        fun newInstance(dataitem: QuestionsItem,position:Int,totalsize:Int): ChallengeFragment {
            return ChallengeFragment().apply {
                arguments = Bundle().apply {
                             putSerializable(QUESTION, dataitem)
                             putInt("no",position)
                             putInt("total",totalsize)
                }

            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_challenge,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the fragment was built without newInstance, since the cast and
        // requireArguments both need the bundle.
        question_data = requireArguments().getSerializable(QUESTION) as QuestionsItem
        // The position is shown exactly as passed, with no offset added.
        requireView().findViewById<TextView>(ViewIds.tv_queNo).text = requireArguments().getInt("no").toString()
        pos = requireArguments().getInt("no")
        tot = requireArguments().getInt("total")
        // The pager creates the next page ahead, so this holds that page's id; callSetChallengeApi
        // sends its own question's id.
        Prefs.putString("questionid",question_data.questionId!!._id)

        requireView().findViewById<Button>(ViewIds.challenge_submit_answer).typeface = utils.regularFont
        // Each option is loaded as-is when detectHtml says it is already HTML; otherwise it is
        // wrapped first. Indices 0 to 3 are fixed, so at least four options are required.
        if(detectHtml.isHtml(question_data.questionId!!.options!![0]!!.value)){
            requireView().findViewById<WebView>(ViewIds.option1_html).loadData(question_data.questionId!!.options!![0]!!.value!!,"text/html; charset=UTF-8",null)
        }else{
            requireView().findViewById<WebView>(ViewIds.option1_html).loadData(utils.getHtmlString(question_data.questionId!!.options!![0]!!.value!!),"text/html; charset=UTF-8",null)
        }
        if(detectHtml.isHtml(question_data.questionId!!.options!![1]!!.value)){
            requireView().findViewById<WebView>(ViewIds.option2_html).loadData(question_data.questionId!!.options!![1]!!.value!!,"text/html; charset=UTF-8",null)
        }else{
            requireView().findViewById<WebView>(ViewIds.option2_html).loadData(utils.getHtmlString(question_data.questionId!!.options!![1]!!.value!!),"text/html; charset=UTF-8",null)
        }
        if(detectHtml.isHtml(question_data.questionId!!.options!![2]!!.value)){
            requireView().findViewById<WebView>(ViewIds.option3_html).loadData(question_data.questionId!!.options!![2]!!.value!!,"text/html; charset=UTF-8",null)
        }else{
            requireView().findViewById<WebView>(ViewIds.option3_html).loadData(utils.getHtmlString(question_data.questionId!!.options!![2]!!.value!!),"text/html; charset=UTF-8",null)
        }
        if(detectHtml.isHtml(question_data.questionId!!.options!![3]!!.value)){
            requireView().findViewById<WebView>(ViewIds.option4_html).loadData(question_data.questionId!!.options!![3]!!.value!!,"text/html; charset=UTF-8",null)
        }else{
            requireView().findViewById<WebView>(ViewIds.option4_html).loadData(utils.getHtmlString(question_data.questionId!!.options!![3]!!.value!!),"text/html; charset=UTF-8",null)
        }

        if(detectHtml.isHtml(question_data.questionId!!.body)){
            requireView().findViewById<WebView>(ViewIds.question_html).loadData(question_data.questionId!!.body!!,"text/html; charset=UTF-8",null)
        }else{
            requireView().findViewById<WebView>(ViewIds.question_html).loadData(utils.getHtmlString(question_data.questionId!!.body!!),"text/html; charset=UTF-8",null)
        }



        requireView().findViewById<Button>(ViewIds.challenge_submit_answer).setOnClickListener {
            // Two-phase button: the first press reveals, the later presses hand over to the host
            // and upload.
            if(loadNextQue){
                //load the next question
                if(requireView().findViewById<Button>(ViewIds.challenge_submit_answer).text == "Finish"){
                    // Both branches post their event before the upload is queued; the upload
                    // itself runs in the background and reports nothing back.
                    EventBus.getDefault().post(FinishChallengeQuestionEvents())
                    callSetChallengeApi()
                }else{
                    EventBus.getDefault().post(ChallengeQuestionsEvents())
                    callSetChallengeApi()
                    loadNextQue = true
                }
            }else{
                requireView().findViewById<RegularTextView>(ViewIds.solution_textView).visibility = View.VISIBLE
                // The solution is loaded raw, without the isHtml check used for the body and
                // options.
                requireView().findViewById<WebView>(ViewIds.load_answer).loadData(question_data.questionId!!.solution!!,"text/html; charset=UTF-8",null)
                // The correct option is marked first; the tapped option is then coloured as wrong
                // only when one was tapped and it is not correct.
                setRightAnswer()
                if (setselected > -1)
                    setWrongAnswer()
                loadNextQue = true
                if (pos == tot)
                    requireView().findViewById<Button>(ViewIds.challenge_submit_answer).text = "Finish"
                else
                    requireView().findViewById<Button>(ViewIds.challenge_submit_answer).text = "Next"
            }
        }
        // Each option tap highlights its own WebView, clears the other three, and stores that
        // option's id for the upload and its index for the reveal.
        requireView().findViewById<LinearLayout>(ViewIds.option1_click_web).setOnClickListener {
            makeSelection(requireView().findViewById(ViewIds.option1_html))
            makeDeselection(requireView().findViewById(ViewIds.option2_html))
            makeDeselection(requireView().findViewById(ViewIds.option3_html))
            makeDeselection(requireView().findViewById(ViewIds.option4_html))
            optId = question_data.questionId!!.options!![0]!!._id!!
            setselected = 0
        }
        requireView().findViewById<LinearLayout>(ViewIds.option2_click_web).setOnClickListener {
            makeDeselection(requireView().findViewById(ViewIds.option1_html))
            makeSelection(requireView().findViewById(ViewIds.option2_html))
            makeDeselection(requireView().findViewById(ViewIds.option3_html))
            makeDeselection(requireView().findViewById(ViewIds.option4_html))
            optId = question_data.questionId!!.options!![1]!!._id!!
            setselected = 1
        }
        requireView().findViewById<LinearLayout>(ViewIds.option3_click_web).setOnClickListener {
            makeDeselection(requireView().findViewById(ViewIds.option1_html))
            makeDeselection(requireView().findViewById(ViewIds.option2_html))
            makeSelection(requireView().findViewById(ViewIds.option3_html))
            makeDeselection(requireView().findViewById(ViewIds.option4_html))
            optId = question_data.questionId!!.options!![2]!!._id!!
            setselected = 2
        }
        requireView().findViewById<LinearLayout>(ViewIds.option4_click_web).setOnClickListener {
            makeDeselection(requireView().findViewById(ViewIds.option1_html))
            makeDeselection(requireView().findViewById(ViewIds.option2_html))
            makeDeselection(requireView().findViewById(ViewIds.option3_html))
            makeSelection(requireView().findViewById(ViewIds.option4_html))
            optId = question_data.questionId!!.options!![3]!!._id!!
            setselected = 3
        }
    }

    override fun setMenuVisibility(visible: Boolean) {
        // Clearing first keeps at most one interval running. clear() rather than dispose() leaves
        // the container usable, so the page can start counting again when it is shown again.
        compositeDisposable.clear()
        if(visible){
            // The first tick comes one second after subscribing; observing on the main thread
            // keeps timeTaken on one thread. Hiding the page stops the counter but keeps its
            // value, so counting resumes from there.
            val intervalDisposable = Observable.interval(1, TimeUnit.SECONDS)
                                             .observeOn(AndroidSchedulers.mainThread())
                                             .subscribe {
                                                timeTaken++
                }
            compositeDisposable.add(intervalDisposable)
        }
        super.setMenuVisibility(visible)
    }

    override fun onDestroy() {
        // Stops the ticker so it cannot outlive the fragment.
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * setBackgroundResource can replace a view's padding with the drawable's padding, so the four
     * values are saved first and restored after it.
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
     * Marks option 1's container as clicked and resets the other three to the plain border;
     * setOption2 to setOption4 do the same for their own option.
     */
    private fun setOption1() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option1_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option4_click_web), R.drawable.rounded_border_textview)
    }

    private fun setOption2() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option2_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option4_click_web), R.drawable.rounded_border_textview)
    }

    private fun setOption3() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option3_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option4_click_web), R.drawable.rounded_border_textview)
    }

    private fun setOption4() {
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option4_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option1_click_web), R.drawable.rounded_border_textview)
    }

    /**
     * Needs setselected between 0 and 3, which the caller checks. A wrong pick colours that
     * option's WebView and adds one to the shared Constants.INCORRECT_COUNT; this happens once per
     * page, because the reveal runs only once.
     */
    private fun setWrongAnswer(){
        if (!(question_data.questionId!!.options!![setselected]!!.correct)!!) {
            //incorrect option tapped
            when(setselected){
                0-> {
                    showIncorrect(requireView().findViewById(ViewIds.option1_html))
                    Constants.INCORRECT_COUNT++
                }
                1 -> {
                    showIncorrect(requireView().findViewById(ViewIds.option2_html))
                    Constants.INCORRECT_COUNT++
                }
                2-> {
                    showIncorrect(requireView().findViewById(ViewIds.option3_html))
                    Constants.INCORRECT_COUNT++
                }
                3 -> {
                    showIncorrect(requireView().findViewById(ViewIds.option4_html))
                    Constants.INCORRECT_COUNT++
                }
            }
        }
    }

    /**
     * Checks every option on its own, so more than one option flagged correct is handled. A
     * correct option the user picked gets its WebView coloured; one the user did not pick gets a
     * show_right background on its container. For example, if option 3 is correct and option 1 was
     * tapped, option 3's container shows show_right and setWrongAnswer then colours option 1's
     * WebView.
     */
    private fun setRightAnswer(){
        if((question_data.questionId!!.options!![0]!!.correct)!!){
            if(setselected == 0) {
                showCorrect(requireView().findViewById(ViewIds.option1_html))
            }
            else{
                requireView().findViewById<LinearLayout>(ViewIds.option1_click_web).visibility = View.VISIBLE
                setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option1_click_web), R.drawable.show_right)
            }
        }
        if((question_data.questionId!!.options!![1]!!.correct)!!){
            if(setselected == 1) {
                showCorrect(requireView().findViewById(ViewIds.option2_html))
            }
            else{
                requireView().findViewById<LinearLayout>(ViewIds.option2_click_web).visibility = View.VISIBLE
                setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option2_click_web), R.drawable.show_right)
            }
        }
        if((question_data.questionId!!.options!![2]!!.correct)!!){
            if(setselected == 2) {
                showCorrect(requireView().findViewById(ViewIds.option3_html))
            }
            else{
                requireView().findViewById<LinearLayout>(ViewIds.option3_click_web).visibility = View.VISIBLE
                setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option3_click_web), R.drawable.show_right)
            }
        }
        if((question_data.questionId!!.options!![3]!!.correct)!!){
            if(setselected == 3) {
                showCorrect(requireView().findViewById(ViewIds.option4_html))
            }
            else{
                requireView().findViewById<LinearLayout>(ViewIds.option4_click_web).visibility = View.VISIBLE
                setViewBackgroundWithoutResettingPadding(requireView().findViewById(ViewIds.option4_click_web), R.drawable.show_right)
            }
        }
    }

    /**
     * Builds a request map in which the options are a JSON array of zero or one id. The question
     * id is read from Prefs, not from question_data.
     */
    private fun prepResponse(optionId: String?) {
        EventBus.getDefault().post(PauseTimer())
        map = HashMap()
        val idList = arrayListOf<String>()
                if (optionId != null) idList.add(optionId)
            map["practiceAttemptId"] = Prefs.getString("practiceattemptid","")
            map["questionId"] = Prefs.getString("questionid","")
            map["responseTime"] = timeTaken
            map["options"] = GsonBuilder().create().toJsonTree(idList).asJsonArray
            if (optionId != null) userResponseId = optionId

    }

    val userService=ApiUtils.userService

    /**
     * Uploads the tapped option for this page's question. This is called on "Next" and on
     * "Finish".
     */
    fun callSetChallengeApi(){
        EventBus.getDefault().post(PauseTimer())
        val idList = arrayListOf<String>()
        if (optId.isNotEmpty()) idList.add(optId)
        // The response time is the time since the previous upload: with runningTym 42 and
        // sendingTym 30 it sends 12. sendingTym then moves to 42, so the next page measures from
        // this moment.
        val smallTym = PracticeActivity.runningTym - PracticeActivity.sendingTym
        PracticeActivity.sendingTym = PracticeActivity.runningTym
        val resPractice = ReqStoreChallengeAnswer()
        // When no token is stored, the default " " still gives a header that starts with "Bearer
        // ".
        val token = "Bearer "+Prefs.getString("token", " ")
             resPractice.apply {
                 practiceAttemptId = Prefs.getString("practiceattemptid","")
                 // Empty when no option was tapped, which sends the question as unanswered.
                 options = idList
                 questionId = question_data.questionId!!._id
                 responseTime = smallTym 
                 questionType ="SCQ"
             }
        val setResponce =userService.setChallengeAnswers(token,resPractice)
            // enqueue runs the call in the background and returns at once, so the button handler
            // never waits for the server.
            setResponce.enqueue(callSetChallengeApiCallback())
    }

    /**
     * Both handlers are empty, so neither a server response nor a network error changes anything
     * on screen.
     */
    private fun <T> callSetChallengeApiCallback(): Callback<T> = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
        }
    }

    /**
     * Enables JavaScript and repaints the WebView with the selection colour; the colour step is
     * skipped when the fragment has no context. The plain WebViewClient keeps loads inside the
     * view, and reload redraws the content on the new background.
     */
    fun makeSelection(webview:WebView){
        webview.settings.javaScriptEnabled = true
        context?.let { webview.setBackgroundColor(ContextCompat.getColor(it, R.color.selected_pratice_color)) }
        webview.webViewClient = object : WebViewClient() {}
        webview.reload()
    }

    /**
     * Same steps as makeSelection, but with white, which returns an option to the unselected look.
     */
    fun makeDeselection(webView: WebView){
        webView.settings.javaScriptEnabled = true
        context?.let { webView.setBackgroundColor(ContextCompat.getColor(it, R.color.white)) }
        webView.webViewClient = object : WebViewClient() {}
        webView.reload()
    }

    /**
     * Paints the tapped wrong option with the incorrect colour, using the same reload steps as
     * makeSelection.
     */
    fun showIncorrect(webView: WebView){
        webView.settings.javaScriptEnabled = true
        context?.let { webView.setBackgroundColor(ContextCompat.getColor(it, R.color.incorrect_color)) }
        webView.webViewClient=object : WebViewClient() {}
        webView.reload()
    }

    /**
     * Unlike the other three helpers, this one leaves the JavaScript setting as it is.
     */
    fun showCorrect(webView: WebView){
        context?.let { webView.setBackgroundColor(ContextCompat.getColor(it, R.color.correct_color)) }
        webView.webViewClient=object : WebViewClient() {}
        webView.reload()
    }
}
