/*
 * Runs a timed quiz session. It loads the quiz through QuizFetchViewModel and flattens passage
 * sub-questions into one page list for a ViewPager. It seeds a local table of per-question
 * response rows through ApplicationDao and counts the allowed minutes down in the toolbar. The
 * current answer and selection live in companion-object fields. EventBus events page through the
 * questions and save each answer, either sending it at once when the periodic connectivity check
 * has set availability, or keeping it for later in offlineIdList and offlineAnswersMap. Finishing
 * posts that queue and calls finishAttempt, whose attempt-id observer opens QuizAnalysisActivity.
 * EventBus registration follows onStart and onStop, and the connectivity timer follows onResume
 * and onPause.
 */
package com.talnenia.connect.ui.parent.instructions.quiz

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.StrictMode
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.transition.Slide
import androidx.viewpager.widget.ViewPager

import com.chirm.connect.R
import com.google.gson.GsonBuilder
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.MyPagerAdapter
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.customviews.SmartFragmentStatePagerAdapter
import com.talnenia.connect.data.model.quiz.Question
import com.talnenia.connect.data.model.quiz.QuizUserResponse
import com.talnenia.connect.data.model.quiz.Type
import com.talnenia.connect.data.model.user.SuccessResponse
import com.talnenia.connect.model.RespResumeQuiz
import com.talnenia.connect.model.flagquestion.ReqFlagQuestion
import com.talnenia.connect.model.flagquestion.RespFlagQuestion
import com.talnenia.connect.model.qod.ReqStoreDailyActivity
import com.talnenia.connect.model.qod.RespStoreDailyActivity
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.ui.parent.analysis.QuizAnalysisActivity
import com.talnenia.connect.ui.parent.instructions.quiz.fragments.QuizStatusFragment
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.FirebaseHelper
import com.talnenia.connect.utils.MyQuizService
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.FirebusStoreEvent
import com.talnenia.connect.utils.events.MessageEvent
import com.talnenia.connect.utils.events.NextQueEvent
import com.talnenia.connect.utils.events.PreviousQueEvent
import com.talnenia.connect.utils.events.ResumeTimerEvent
import com.talnenia.connect.views.flagquestion.FlagQuestionDialog

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_quiz.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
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

class QuizActivity : AppCompatActivity() {

    /**
     * Process-wide state shared by every QuizActivity instance and read from outside it; onCreate
     * clears only the offline queue, so the other fields keep values left by an earlier quiz until
     * they are overwritten.
     */
    companion object {
        /**
         * Counts non-null submittedResponse emissions after an online finishAction, which resets
         * it to 0; the end dialog opens only on the first one, so repeated emissions do not stack
         * dialogs.
         */
        var dialogCount : Int = 0
        /**
         * Last result of CheckNetwork. It starts false, so until the first check completes,
         * finishing shows the no-internet dialog and MessageEvent saves take the offline path.
         */
        var availability: Boolean= false
        lateinit var activity: QuizActivity
        /**
         * True between onStop and the next onStart.
         */
        var quizStop:Boolean = false
        /**
         * Question ids in the order they were first queued, paired with offlineAnswersMap, which
         * holds each id's request body; finishOfflineData posts one request per id.
         */
        var offlineIdList = ArrayList<String>()
        var offlineAnswersMap: HashMap<String, Map<String, Any?>> = HashMap()

        /** Queues [answer] for finishOfflineData: [questionId] once in offlineIdList, the latest answer in offlineAnswersMap. */
        fun queueOffline(questionId: String, answer: Map<String, Any?>) {
            if (!offlineIdList.contains(questionId)) offlineIdList.add(questionId)
            offlineAnswersMap[questionId] = answer
        }
        /**
         * Request body for the current question; its "questionId" entry is the key that
         * finishAction uses to find or create the matching queue entry.
         */
        var answermap : HashMap<String, Any?> = HashMap()
        /**
         * Selection for the current question by type; the jump actions copy the one matching
         * questionType into optionId, and the mcq set is stored as its toString, for example "[a,
         * b]".
         */
        var mcqOptionList = mutableSetOf<String>()
        var questionType = ""
        var scqOption = ""
        var numeralsOption = ""
        var questionId = ""
        /**
         * Target of the flag dialog, read by callFlagQuestionsApi.
         */
        var flagQuestionId = ""
        var flagQuestionType = ""
        /**
         * Question that onDestroy reports with an empty option list and zero response time.
         */
        var storeQuestionId = ""
        var storeQuestionType = ""
        var storeOption =ArrayList<String>()
        var storeAnswer = ""
        /**
         * Returns the instance from the latest onCreate; before any onCreate the lateinit field
         * throws UninitializedPropertyAccessException.
         */
        fun getInstance(): QuizActivity {
            return activity
        }
    }


    //region Properties
    internal val toolbarHelper: ToolbarHelper by inject()
    /**
     * Koin-injected source of the LiveData this screen observes: quiz load, result, error, attempt
     * id and submitted response.
     */
    private val quizFetchViewModel: QuizFetchViewModel by inject()
    private lateinit var adapterViewPager: SmartFragmentStatePagerAdapter
    /**
     * Number of flattened pages; NextQueEvent compares the next index against it to detect the
     * last page.
     */
    private var countQue: Int = 0
    private lateinit var endDialog: Dialog
    /**
     * Assigned only when quizResult delivers questions; the flag menu item and ResumeTimerEvent
     * use it, so before then they throw UninitializedPropertyAccessException.
     */
    private lateinit var countDownTimer: CountDownTimer
    private var countDownTimerNew: CountDownTimer? = null
    /**
     * Initial delay, in ms, before the first connectivity check after onResume.
     */
    private var noDelay:Long=0
    internal val utils: Utils by inject()
    /**
     * One QuizStatusFragment instance is reused for every open and close; fragOpened records
     * whether it is currently shown.
     */
    private val fragment: QuizStatusFragment = QuizStatusFragment()
    private var fragOpened = false
    private val applicationDao : ApplicationDao by inject()

    /**
     * Keeps the under-five-minutes colour change and toast to one time for each activity instance.
     */
    internal var timeBelow5 = false


    /**
     * Remaining time from the last onTick, which the flag action and the resumed timer use.
     */
    var millisec:Long=0
    /**
     * Seconds part of the remaining time, always 0 to 59.
     */
    var sec:Long=0

     /**
      * Minutes the quizResult observer uses as the timer length if it runs again while flag is
      * set.
      */
     var flagTym : Long =0

     /**
      * Set by ResumeTimerEvent; the quizResult observer consumes it and then resets it.
      */
     var flag : Boolean = false

    /**
     * Set on each path that closes the screen: finish, back confirmation, no-internet finish and
     * the attempt-id observer.
     */
    var finishbuttonclick:Boolean = false


    /**
     * qod_start_tym and qod_end_tym bound the time in the foreground that the attempt-id observer
     * stores as QOD_TIME_SPENT.
     */
    var qod_end_tym:Long=0
    var qod_start_tym:Long=0

    lateinit var policy: StrictMode.ThreadPolicy

    /**
     * Built in onCreate on the same base URL as ApiUtils, with the RxJava2 adapter so that
     * ListingApiService can return Observables for Observable.zip.
     */
    lateinit var retrofit: Retrofit

    /**
     * Keeps repeated flag menu taps from opening a second FlagQuestionDialog; ResumeTimerEvent
     * clears it.
     */
    var isShowing = false

    //endregion
    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz)
        destroyed = true
        handler  = Handler()
        // The resume bar preference is reset on each start and set to true only on the resume path
        // below.
        Prefs.putBoolean("resumebar",false)
        // Set before the connectivity timer starts, because CheckNetwork reports back through
        // getInstance.
        activity=this

        // Drops answers queued by an earlier quiz, so finishOfflineData posts only this session's
        // answers.
        offlineIdList.clear()
        offlineAnswersMap.clear()

        toolbarHelper.setUpToolbarQuizActivity(this, "Quiz Activity", true)

        val vpPager = findViewById<View>(R.id.vpPager) as ViewPager

        val quizId = intent.getStringExtra("quiz_id")

        policy = StrictMode.ThreadPolicy.Builder().permitAll().build()

        // The RxJava2 call adapter is needed for saveOfflineResponse's Observable return type;
        // Gson converts the map bodies and responses.
        retrofit = Retrofit.Builder()
            .baseUrl(ApiUtils.getRetrofit().baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

        startService(Intent(this@QuizActivity, MyQuizService::class.java))
        responselist= ArrayList()
        attemptedQuestionsList= ArrayList()
        // The resume path runs only when the extra named "false" holds the string "true". It loads
        // the saved answers and attempted ids for the pager, caches the answers in Hawk under
        // "resume_data", and uses the remaining minutes in place of the full duration.
        if(intent.getStringExtra("false") == "true"){
            isresume="true"
            responselist = intent.getSerializableExtra("option_list") as ArrayList<RespResumeQuiz>
            attemptedQuestionsList = intent.getSerializableExtra("answered_list") as ArrayList<String>
            Hawk.put("resume_data",responselist)
            Prefs.putBoolean("resumebar",true)

            // Minutes left; with the default 0 the timer below has zero length and quizTimeOver
            // opens immediately.
            quiz_timer=intent.getLongExtra("quiz_timer",0)


        }
        // A missing quiz_id extra throws NullPointerException here.
        quizFetchViewModel.fetchQuizById(quizId!!)
        // The loading overlay is hidden once quizLoaded emits any non-null value.
        quizFetchViewModel.quizLoaded().observe(this, Observer {
            if (it != null) {
                progress.visibility = View.GONE
            }
        })

        // A fresh attempt wipes the local response rows, while a resumed one keeps them so that
        // saved statuses survive.
        if(isresume=="false")
            applicationDao.deleteAllData()

        // Fires once finishAttempt yields an attempt id. It records the minutes spent, stores the
        // daily activity for a QOD quiz, opens the analysis screen and closes this one.
        quizFetchViewModel.attemptId().observe(this, Observer {
            if(it != null){

                val bundle = Bundle()
                bundle.putString("callingactivity","Quiz")
                Prefs.putString("feedbacktype","quiz")

                qod_end_tym = System.currentTimeMillis()
                // onStart shifts qod_start_tym back by the time already spent, so this measures the
                // total time while started. Minutes are truncated: 150,000 ms stores 2.
                val diff = qod_end_tym -qod_start_tym
                val min = TimeUnit.MILLISECONDS.toMinutes(diff)
                Prefs.putInt(Constants.QOD_TIME_SPENT,min.toInt())
                // The daily-activity call runs only when the IS_QOD preference is true.
                if (Prefs.getBoolean(Constants.IS_QOD,false)) {
                    callStoreDailyActivityApi()
                }
                utils.startNewActivity(this, bundle, QuizAnalysisActivity::class.java)
                finishbuttonclick = true
                finish()

            }

        })
        // A null error value throws at the non-null assertion.
        quizFetchViewModel.quizError().observe(this, Observer {
            utils.showError(it!!)
        })


        // Builds the page list and response rows, creates the pager and starts the countdown; with
        // no questions it shows a message and closes.
        quizFetchViewModel.quizResult().observe(this, Observer { data ->

            if (data.questions.isEmpty()) {
                utils.showMessage("No questions exist")
                this.finish()
                return@Observer
            }
            data?.run {
                var count = 0
                for (question in data.questions) {
                    val response = QuizUserResponse()
                    // When resuming, a blank row is inserted only when the stored status is 0 or
                    // no row exists. Rows marked 1 (saved online) or 5 (saved offline) by the jump
                    // actions keep their answers; a fresh attempt always inserts.
                    if (isresume=="true") {
                        val question1=applicationDao.getQuestionStatusById(question.id)
                        if(question1!=null) {
                            if(question1.ques_status==0) {
                                response.ques_id = question.id
                                applicationDao.insertUserResponse(response)
                            }
                        }else{
                            response.ques_id = question.id
                            applicationDao.insertUserResponse(response)
                        }
                    } else {
                        response.ques_id = question.id
                        applicationDao.insertUserResponse(response)
                    }

                    // A question without sub-questions becomes its own page; a passage is not a
                    // page itself, only its sub-questions are.
                    if(question.questions==null || question.questions.isEmpty()) {
                        var question1 = Question()
                        qList.add(question)
                    }

                    // a passage's sub-questions are flattened into the list, linked back to the passage
                    for (childQuestion in question.questions) {
                        // The count runs across all passages rather than restarting for each one.
                        // For example, with passage A holding 2 sub-questions and passage B
                        // holding 3, B's get pCount 3, 4 and 5.
                        count++
                        val type = Type()
                        type.pCount = count.toString()
                        type.pBody = question.body
                        // Keyed by sub-question id, so the adapter can show the passage body and
                        // number beside each sub-question.
                        map[childQuestion.id] = type
                        var question1 = Question()
                        qList.add(childQuestion)


                        // Sub-question rows follow the same resume rule as above and also record
                        // their passage_id.
                        if (isresume=="true") {
                            val question2=applicationDao.getQuestionStatusById(childQuestion.id)
                            if(question2 != null) {
                                if (question2.ques_status == 0) {
                                    val response1 = QuizUserResponse()
                                    response1.ques_id = childQuestion.id
                                    response1.passage_id=question.id
                                    applicationDao.insertUserResponse(response1)
                                }
                            }else {
                                val response1 = QuizUserResponse()
                                response1.ques_id = childQuestion.id
                                response1.passage_id=question.id
                                applicationDao.insertUserResponse(response1)
                            }
                        } else {
                            val response1 = QuizUserResponse()
                            response1.ques_id = childQuestion.id
                            response1.passage_id=question.id
                            applicationDao.insertUserResponse(response1)
                        }

                    }
                }

                // The flattened list is cached in Hawk under "quiz_data".
                Hawk.put("quiz_data", qList)
                val qListLength = qList.size
                countQue=qListLength
                // The pager gets the flattened list, the passage lookup, and the resumed answers
                // and attempted ids; on a fresh start the last two are empty.
                adapterViewPager = MyPagerAdapter(this@QuizActivity.supportFragmentManager, qList,map ,responselist,attemptedQuestionsList as ArrayList<String>)
                    vpPager.adapter = adapterViewPager

                FirebaseHelper.setUserExamStartOnFirebase(utils)

                var dur:Long=0
                // Duration in minutes: the "duration" extra with a default of 180 on a fresh
                // start, or quiz_timer when resuming.
                if(isresume=="false"){
                    dur=intent.getLongExtra("duration",180)
                }else if(isresume=="true"){
                    dur=quiz_timer

                }

                if(flag){
                    dur=flagTym
                    flag =false

                }

               // Minutes to ms with 1 s ticks; for example 30 becomes 1,800,000 ms.
               countDownTimer = object : CountDownTimer(dur * 1 * 60 * 1000, 1000){
                    override fun onTick(millisUntilFinished: Long) {
                        millisec=millisUntilFinished
                        toolbarHelper.textViewToolbar!!.setTextColor(Color.parseColor("#0088ff"))
                        // Seconds left after the whole minutes: 125,400 ms is 125 s, minus 120,
                        // giving 5, shown as "2 min:5 sec".
                        sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                        val hms = String.format(
                            "%d min" + ":" + "%d sec",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            sec
                        )

                        toolbarHelper.textViewToolbar!!.text = "" + hms

                        // Minutes are truncated, so the warning fires below 300,000 ms; at 299,999
                        // ms the value is 4.
                        if (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) < 5 && !timeBelow5) {
                            toolbarHelper.textViewToolbar!!.setTextColor(
                                ContextCompat.getColor(this@QuizActivity, R.color.incorrect_color)
                            )
                            utils.showMessage("Quiz is about to finish")
                            timeBelow5 = true
                        }
                    }


                    override fun onFinish() {
                        quizTimeOver()
                    }
                }
                    .start()

            }
        })
    }

    /**
     * Finish-confirmation dialog used by the online finishAction. Cancel brings the pager back;
     * Finish posts the queued answers. The endDialog field is shared with two other dialogs and
     * holds the latest one.
     */
    private fun showEndDialog() {
        //Custom Dialog
        endDialog = Dialog(this)
        endDialog.setContentView(R.layout.finish_quiz_diaog)

        // Cancel Button
        endDialog.findViewById<View>(R.id.dialog_end_quiz_btn_cancel)
            .setOnClickListener {
                vpPager.visibility=View.VISIBLE
                finishProgress.visibility=View.GONE
                endDialog.dismiss()
            }

        // Finish Button
        endDialog.findViewById<View>(R.id.dialog_end_quiz_btn_finish)
            .setOnClickListener {
                // finishOfflineData ends the attempt, and the attempt-id observer then leaves the
                // screen.
                finishOfflineData()
                finishbuttonclick = true
                if (!isFinishing) {
                    endDialog.dismiss()
                }
            }

        endDialog.show()
    }

    /**
     * Shown when the user finishes while offline. Its finish button closes the activity without
     * posting anything.
     */
    private fun noInternetDialog() {
        //Custom Dialog
        endDialog = Dialog(this)
        endDialog.setContentView(R.layout.no_internet_dialog)

        // Cancel Button
        endDialog.findViewById<View>(R.id.dialog_end_quiz_btn_cancel)
            .setOnClickListener {
                endDialog.dismiss()
            }

        // Finish Button
        endDialog.findViewById<View>(R.id.dialog_end_quiz_btn_finish)
            .setOnClickListener {
                // The flag is set before finish() so the exit counts as user-initiated.
                finishbuttonclick = true
                if (!isFinishing) {
                    endDialog.dismiss()
                }
                this.finish()
            }

        endDialog.show()
    }

    /**
     * Shown when the countdown ends. It cannot be cancelled, so submit is the only way on: it
     * calls finishAttempt, whose attempt-id observer leaves the screen. The dialog is skipped if
     * the activity is already finishing.
     */
    internal fun quizTimeOver() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_quiz_submit)

        // Submit Button
        dialog.findViewById<View>(R.id.dialog_timeout_quiz_btn_submit)
            .setOnClickListener {
                dialog.dismiss()
                quizFetchViewModel.finishAttempt(utils)
            }
        dialog.setCancelable(false)

        if(!isFinishing){
            dialog.show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_quiz, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The filter item toggles the status fragment, finish ends the quiz, and flag pauses the timer
     * and opens the flag dialog.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //Inflating the fragment first time
        if (item.itemId == R.id.filter) {

            //on second click closing the fragment
            if (!fragOpened) {
                // Both transitions slide from the end edge; replace swaps in whatever the
                // container holds.
                this.fragment.enterTransition = Slide(Gravity.END)
               this.fragment.exitTransition= Slide(Gravity.END)

                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.container, this.fragment)
                    .commit()

                fragOpened = true

            } else {
                closeFragment()
            }
        }

        if (item.itemId == R.id.finish) {

            // Only a positive connectivity result can reach finishAction from here, so its offline
            // branch runs only from other callers.
            if (availability){

                finishAction()
            }
            else{
                noInternetDialog()
            }

        }

        if (item.itemId == R.id.flag_question) {

            // The timer is cancelled, not paused; ResumeTimerEvent builds a new one from millisec.
            countDownTimer.cancel()

            // sec is always below 60, so its term adds 0; 460,000 ms (7 min 40 s) gives flagTym 7.
            flagTym = TimeUnit.MILLISECONDS.toMinutes(millisec) + TimeUnit.SECONDS.toMinutes(sec)


            val dialog = FlagQuestionDialog()

            // The dialog is made non-cancelable, so the timer stays stopped until ResumeTimerEvent
            // arrives.
            if(!isShowing) {
                isShowing = true
                dialog.show(supportFragmentManager, "flag question")
                dialog.isCancelable = false
            }
        }
        return super.onOptionsItemSelected(item)
    }

    @Subscribe(threadMode = ThreadMode.MAIN )
    fun onMessageEvent(event: ResumeTimerEvent) {

        flag = true
        isShowing = false
        // Adds back the minute lost to truncation, so the 7 from 7 min 40 s becomes 8.
        // The timer continues from the remaining millisec, reusing the paused timer's callbacks.
        flagTym += 1
        val pausedTimer = countDownTimer
        countDownTimer = object : CountDownTimer(millisec, 1000) {
            override fun onTick(millisUntilFinished: Long) { pausedTimer.onTick(millisUntilFinished) }
            override fun onFinish() { pausedTimer.onFinish() }
        }.start()
    }

    /**
     * Saves the current question's answer, online or offline by availability, before any move; a
     * position of -1 saves without jumping.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {

        if(availability) {
            jumpOnlineAction()
        }
        else {
            jumpOfflineAction()
        }


        // A jump also closes the status fragment, which is where such a jump was chosen.
        if (event.position != -1) {
           vpPager.currentItem = event.position
            closeFragment()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PreviousQueEvent) {

        // Page 0 has no previous page, so the event is ignored there.
        if (vpPager.currentItem != 0) {
            vpPager.currentItem = vpPager.currentItem - 1
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NextQueEvent) {


        // With countQue 10, index 9 is the last page: 9 + 1 == 10 opens the finish dialog instead
        // of moving.
        if ((vpPager.currentItem + 1 != countQue)) {

            vpPager.currentItem = vpPager.currentItem + 1

            Log.i("vpItem",vpPager.currentItem.toString())
            Log.i("vpCnt",countQue.toString())

        } else if (vpPager.currentItem + 1 == countQue) {

            showFinishDialog()
        }
    }

    /**
     * Finish dialog for the last page. Online, it hides the pager behind a progress view and posts
     * the queue; offline, it shows the no-internet dialog.
     */
    private fun showFinishDialog() {

        endDialog = Dialog(this)
        endDialog.setContentView(R.layout.finish_quiz_diaog)
        val endMsg = getString(R.string.finishQuiz)
        endDialog.findViewById<RegularTextView>(R.id.tv_dialog_end_quiz)
            .setText(endMsg)

        // Cancel Button
        endDialog.findViewById<View>(R.id.dialog_end_quiz_btn_cancel)
            .setOnClickListener {
                endDialog.dismiss()
            }

        // Finish Button
        endDialog.findViewById<View>(R.id.dialog_end_quiz_btn_finish).setOnClickListener {

            endDialog.dismiss()

            // The pager stays hidden until finishOfflineData fails or the screen closes.
            if (availability) {
                vpPager.visibility = View.GONE
                finishProgress.visibility = View.VISIBLE
                finishOfflineData()
            }
            else{
                noInternetDialog()
            }

        }
        endDialog.show()
    }



    override fun onStart() {
        super.onStart()
        quizStop=false
        // Example: start 1,000, stop at 61,000 (60 s elapsed), restart at 100,000. The start moves
        // to 40,000, so an end at 130,000 gives 90 s. On the first start both values are 0, so the
        // start is now.
        qod_start_tym = System.currentTimeMillis() - (qod_end_tym - qod_start_tym)
        // Events are delivered only between onStart and onStop; during that gap, page and save
        // events are not received.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        quizStop=true
        qod_end_tym = System.currentTimeMillis()
        Log.i("quiz stopped","quiz stopped")
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FirebusStoreEvent){
        Log.i("taskremoved1","taskremoved1")
    }

    /**
     * Runs on every destroy, including after finish. It reports storeQuestionId with an empty
     * option array and zero response time, then disposes the view model's subscriptions.
     */
    override fun onDestroy() {
        super.onDestroy()

        Log.i("quiz destroyed","quiz destroyed")

        // An empty list serialises to an empty JSON array for the "options" field.
        val emptyOptions = ArrayList<String>()
        val gson = GsonBuilder().create()
        val myOption = gson.toJsonTree(emptyOptions).asJsonArray

        var storeAnswer : HashMap<String,Any?> = HashMap()
        storeAnswer["attemptId"] = utils.currentAttemptId
        storeAnswer["questionId"]=storeQuestionId
        storeAnswer["questionType"]= storeQuestionType
        storeAnswer["responseTime"]=0
        storeAnswer["options"] = myOption
        storeAnswer["quizId"]=utils.currentQuizId

        quizFetchViewModel.sendResponseToServer(storeAnswer)
        quizFetchViewModel.submittedResponse().observe(this, Observer { data->

        })


        quizFetchViewModel.disposeElements()
    }


    /**
     * Removes the status fragment and clears fragOpened, so the next filter tap opens it again.
     */
    private fun closeFragment() {

        fragOpened = false
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        manager.backStackEntryCount
        transaction.remove(fragment)
        transaction.commit()
    }

    override fun onBackPressed() {
        showYesNoDialog()
    }

    /**
     * Confirms leaving; "Yes" closes the screen without submitting anything, and "No" only
     * dismisses the dialog.
     */
    private fun showYesNoDialog() {
        val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    finishbuttonclick=true
                    dialog.dismiss()
                    finish()
                }

                DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
            }
        }

        val builder = AlertDialog.Builder(this)
        builder.setMessage("Exit test.. All process would be lost?")
            .setPositiveButton("Yes", dialogClickListener)
            .setNegativeButton("No", dialogClickListener).show()
    }

    /**
     * Blocking reachability check: a connect with a 10 s timeout, true only for HTTP 200 and false
     * on any IOException. On the main thread Android throws NetworkOnMainThreadException unless
     * the thread policy permits network access.
     */
    fun isNetworkAvailable():Boolean{
        var availability:Boolean
        try {
            val url = URL("https://google.com")
            val urlc= url.openConnection() as HttpURLConnection
            urlc.connectTimeout = 10000
            urlc.connect()
            availability= urlc.responseCode == 200
        } catch (e: IOException) {
            availability = false
            e.printStackTrace()
        }
        return availability
    }
    //region ListingApiService

    interface ListingApiService {
        @POST("attempt/response/submit")
        fun saveOfflineResponse(
            @Header("Authorization") authToken: String,
            @Body map: HashMap<String,Any>
        ): Observable<SuccessResponse>


    }




    //endregion
    private class CheckNetwork : AsyncTask<Void, Void, Boolean>() {
        override fun doInBackground(vararg voids: Void): Boolean? {
            var availability: Boolean
            try {
                val url = URL("https://google.com")
                val urlc= url.openConnection() as HttpURLConnection
                urlc.connectTimeout = 10000
                urlc.connect()
                availability = urlc.responseCode == 200
                urlc.disconnect()
            } catch (e: IOException) {
                availability = false
                e.printStackTrace()
            }
            return availability
        }


        /**
         * Updates the shared availability flag first, so that menu and event handlers read the new
         * state, then toggles the offline banner.
         */
        override fun onPostExecute(result: Boolean?) {
            availability = result!!
                QuizActivity.getInstance().updateInternetStatus(result)
        }
    }

    private lateinit var timer: Timer
    lateinit var handler : Handler
    lateinit var runnable : Runnable
    var delay = 5000

    /**
     * CheckNetwork is scheduled every 3,000 ms.
     */
    private val everyFiveSeconds: Long = 3000

    override fun onResume() {
        super.onResume()
        // A cancelled Timer cannot accept new tasks, so each resume creates a new one.
        timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                // Hops to the main thread because AsyncTask.execute is meant to be called from the
                // UI thread.
                this@QuizActivity.runOnUiThread { CheckNetwork().execute() }

            }
        }, noDelay, everyFiveSeconds)
    }

    override fun onPause() {
        super.onPause()
        // Stops the checks while paused; purge drops the cancelled tasks.
        timer.cancel()
        timer.purge()
    }

    /**
     * The offline banner is shown only while the last check failed.
     */
    fun updateInternetStatus (connectionActive: Boolean) {
        if (connectionActive==true) {
            rl_internet.visibility= View.INVISIBLE
        } else {
            rl_internet.visibility= View.VISIBLE
        }
    }

    var destroyed  = false


    /**
     * Blocking reachability check, the same as isNetworkAvailable.
     */
    fun checkInternet():Boolean{
        var availability:Boolean
        try {
            val url = URL("https://google.com")
            val urlc= url.openConnection() as HttpURLConnection
            urlc.connectTimeout = 10000
            urlc.connect()
            availability= urlc.responseCode == 200
        } catch (e: IOException) {
            availability = false
            e.printStackTrace()
        }
        return availability

    }
    /**
     * Sends one POST per queued question and finishes the attempt only when all of them succeed,
     * because Observable.zip emits only after every source emits. If any request fails, the user is
     * told and can finish again: the queue stays as it was and finishAttempt is not called. The empty case
     * is handled separately because zipping an empty list completes without emitting, so
     * finishAttempt would never run.
     */
    fun finishOfflineData(){

        // Works on copies, so answers queued while the requests run do not change the list being
        // posted.
        var questionIds = ArrayList<String>()
        questionIds.addAll(offlineIdList)


        var allMaps = HashMap<String, Map<String, Any?>>()
        allMaps.putAll(offlineAnswersMap)

        var list = ArrayList<String>()
        list.addAll(questionIds)

        var ids = questionIds.size

        if(!questionIds.isEmpty()){
            var offlineObservables = ArrayList<Observable<SuccessResponse>>()
            for(ids in 0 until questionIds.size){


                // Each queued answer must be a HashMap, as finishAction stores; any other Map type
                // throws ClassCastException here.
                var singleMap=allMaps[questionIds[ids]]as HashMap<String, Any>

                val offlineObservableData =
                    retrofit.create(ListingApiService::class.java)
                        .saveOfflineResponse(utils.token, singleMap)


                offlineObservables.add(offlineObservableData)
            }
            // The combiner only logs; zip's emission after all responses is the signal that every
            // post succeeded.
            Observable.zip(offlineObservables) {
                Log.i("offlinesync","success1")
            }
                .subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    {
                        Log.i("offlinesync","success")
                        // Ends the attempt; the attempt-id observer then opens the analysis
                        // screen.
                        quizFetchViewModel.finishAttempt(utils)
                        finishProgress.visibility = View.GONE

                        // Clears the local copy only; offlineIdList keeps its ids.
                        questionIds.clear()
                        finishbuttonclick = true
                    },
                    { t: Throwable? ->
                        Log.i("offlinesync","failed")
                        finishProgress.visibility = View.GONE
                        vpPager.visibility = View.VISIBLE
                        utils.showMessage("Could not submit the quiz, please try again")
                    }
                )
        }else{

            // Nothing queued, so the attempt ends at once.
            quizFetchViewModel.finishAttempt(utils)

            finishProgress.visibility = View.GONE

            finishbuttonclick = true


        }

    }


    fun finishAction(){

        if(availability){
            dialogCount =0

            // Online branch: the current answer goes to the server directly, so its queued copy is
            // removed first and finishOfflineData does not post it again.
            var ids1 = ArrayList<String>()
            ids1.addAll(offlineIdList)

            var answermap1 = HashMap<String, Map<String, Any?>>()
            answermap1.putAll(offlineAnswersMap)

                // Example: queue [q3, q7] and the current answer for q7 gives queue [q3]; q7 is
                // sent now, the end dialog follows its response, and Finish then posts q3.
                if(ids1.contains(answermap?.get("questionId"))){
                    answermap1.remove(answermap?.get("questionId"))
                    ids1.remove(answermap?.get("questionId"))
                    offlineIdList.clear()
                    offlineAnswersMap.clear()
                    offlineIdList.addAll(ids1)

                    offlineAnswersMap.putAll(answermap1)

                    // With an empty current answer there is nothing to send, and the end dialog
                    // opens directly.
                    if(!answermap.isEmpty()){
                        quizFetchViewModel.sendResponseToServer(answermap)
                        // A new observer is added on each call; dialogCount limits the dialog to
                        // the first response.
                        quizFetchViewModel.submittedResponse().observe(this,{
                            if (it != null) {
                                dialogCount++
                                if(dialogCount==1) {
                                    showEndDialog()
                                }
                            }
                        })

                    }else{
                        showEndDialog()
                    }
                }
                else if(!answermap.isEmpty()){
                    quizFetchViewModel.sendResponseToServer(answermap)
                    quizFetchViewModel.submittedResponse().observe(this,{
                        if (it != null) {
                            dialogCount++
                            if(dialogCount==1) {
                                showEndDialog()
                            }
                        }
                    })
                }
                else{
                    showEndDialog()
                }




        }else{
            // The offline entry is a copy of the answer, keyed by its own id. For example, an
            // answermap with questionId "q7" is stored as offlineAnswersMap["q7"], and
            // finishOfflineData later posts that map as the request body.
            var allresponse = HashMap<String, Any?>()
            allresponse.putAll(answermap)

            // All three paths leave the id listed once with the latest answer stored. A map
            // without "questionId" is queued under the key "null".
            if(!offlineIdList.isEmpty()){

                if(offlineIdList.contains(answermap?.get("questionId"))){
                    offlineAnswersMap.put(answermap?.get("questionId").toString(), allresponse)
                }else{
                    offlineIdList.add(answermap?.get("questionId").toString())
                    offlineAnswersMap.put(answermap?.get("questionId").toString(), allresponse)
                }
            }
            else{
                // An empty queue always takes the append path.
                offlineIdList.add(answermap?.get("questionId").toString())
                offlineAnswersMap.put(answermap?.get("questionId").toString(), allresponse)
            }

        }

    }
    fun jumpOnlineAction(){
        var ids = ArrayList<String>()
        ids.addAll(offlineIdList)

        var allresponse = HashMap<String, Map<String, Any?>>()
        allresponse.putAll(offlineAnswersMap)

        // If the current question is queued, its stored copy is sent instead of answermap. On
        // success the local row is marked 1 with the current selection and the id leaves the
        // queue.
        if(ids.contains(questionId)){
            var singleresponse = HashMap<String, Any>()
            singleresponse=allresponse.get(questionId) as HashMap<String, Any>
            quizFetchViewModel.sendResponseToServer(singleresponse)
            // Removing earlier observers first means a single observer handles each response.
            quizFetchViewModel.submittedResponse().removeObservers(this)
            quizFetchViewModel.submittedResponse().observe(this, Observer {

                if(it!=null){
                    val responseDB = QuizUserResponse()
                    responseDB.ques_id = it.questionId

                    when(questionType){

                        "mcqquestion" -> {
                            responseDB.optionId = mcqOptionList.toString()
                        }
                        "scqquestion" -> {
                            responseDB.optionId = scqOption
                        }
                        "NUMERALSQUESTION" -> {
                            responseDB.optionId = numeralsOption
                        }
                    }
                    // Status 1 marks an answer that the server has accepted; a resume does not
                    // reset rows with this status.
                    responseDB.ques_status=1
                    applicationDao.updateUserResponse(responseDB)

                    allresponse.remove(questionId)
                    ids.remove(questionId)
                    offlineIdList.clear()
                    offlineAnswersMap.clear()
                    offlineIdList.addAll(ids)
                    offlineAnswersMap.putAll(allresponse)

                }
            })
        }else{
            // Not queued: the current answermap is sent, and the local row is marked 1 when the
            // response arrives.
            quizFetchViewModel.sendResponseToServer(answermap)
            quizFetchViewModel.submittedResponse().removeObservers(this)
            quizFetchViewModel.submittedResponse().observe(this, Observer {

                if(it!=null) {
                    val responseDB = QuizUserResponse()
                    responseDB.ques_id = it.questionId

                    when (questionType) {

                        "mcqquestion" -> {
                            responseDB.optionId = mcqOptionList.toString()
                        }
                        "scqquestion" -> {
                            responseDB.optionId = scqOption
                        }
                        "NUMERALSQUESTION" -> {
                            responseDB.optionId = numeralsOption
                        }
                    }
                    responseDB.ques_status=1
                    applicationDao.updateUserResponse(responseDB)
                }
            })
        }
    }

    /**
     * Offline save: records the current selection locally with status 5 and sends nothing. A
     * questionType matching none of the three cases leaves optionId at its default.
     */
    fun jumpOfflineAction(){

        val responseDB = QuizUserResponse()
         responseDB.ques_id = questionId

        when(questionType){

            "mcqquestion" -> {
                responseDB.optionId = mcqOptionList.toString()
            }
            "scqquestion" -> {
                responseDB.optionId = scqOption
            }
            "NUMERALSQUESTION" -> {
                responseDB.optionId = numeralsOption
            }
            }
        // Status 5 marks an answer saved offline; a resume keeps rows with this status.
        responseDB.ques_status=5
        applicationDao.updateUserResponse(responseDB)
    }


    /**
     * Sends a flag for flagQuestionId and flagQuestionType with status false and the organisation
     * id. Failure shows a toast, and a response is not acted on.
     */
    fun callFlagQuestionsApi() {
        val token = "Bearer "+  Prefs.getString("token", " ")
        val model = ReqFlagQuestion()
        model.comment="fkjaf"
        model.flagableId = flagQuestionId
        model.flagableType =flagQuestionType
        model.status=false
        model.orgId = utils.orgId

        // Asynchronous Call; the callbacks run on the main thread, so the toast can be shown
        // directly.
        userService.flagQuestions(token,model)
            .enqueue(object : Callback<RespFlagQuestion> {
                override fun onFailure(call: Call<RespFlagQuestion>, t: Throwable) {
                    Toast.makeText(this@QuizActivity,"flag question unsuccessfull",Toast.LENGTH_SHORT).show()
                }

                override fun onResponse(
                    call: Call<RespFlagQuestion>,
                    response: Response<RespFlagQuestion>
                ) {

                    val code = response.code()
                }

            })
    }

    /**
     * Minutes left on a resumed attempt, taken from the "quiz_timer" extra.
     */
    var quiz_timer:Long=0
    /**
     * String flag, "true" or "false", chosen in onCreate; later branches compare it as a string.
     */
    var isresume = "false"
    var qList = ArrayList<Question>()
    /**
     * Maps each sub-question id to its passage number and body, filled while flattening.
     */
    var map = HashMap<String, Type>()
    lateinit var responselist : ArrayList<RespResumeQuiz>
    lateinit var attemptedQuestionsList:List<String>

     /**
      * Shared Call-based service from ApiUtils, used for the flag and daily-activity requests.
      */
     val userService: UserService= ApiUtils.getUserService()
    fun callStoreDailyActivityApi(){

        val model = ReqStoreDailyActivity()
        model.courseId = Prefs.getString("qodcourse","")
        // Daily dose type 1 for the course stored under "qodcourse"; the result is ignored on
        // success and failure alike.
        model.dailyDoseType = 1
        val c: Calendar = Calendar.getInstance()
        val dateFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(dateFormat)
        // Today's date in the device's default time zone, formatted as yyyy-MM-dd.
        val date = sdf.format(c.getTime())
        model.date = date

        val token = "Bearer " + Prefs.getString("token", " ")

        userService.storeDailyActivity(token,model)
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
}
