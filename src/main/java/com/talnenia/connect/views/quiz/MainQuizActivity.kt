/*
 * Runs a timed quiz screen with screenshots blocked. It fetches the quiz's questions, expands
 * passage groups into one list ordered by subject, and shows one question at a time in a fragment
 * chosen by question type. A countdown built from the intent's duration, or a resumed timer,
 * drives the clock label and opens a submit dialog when it runs out. The Previous and Next
 * buttons, the progress drawer and resumed answers from the intent all act on currentPosition,
 * respData and the static answerMap. Finishing only posts FinishEvent on the EventBus, and while
 * the screen is resumed a repeating ping check updates the offline banner and the availability
 * flag.
 */
package com.talnenia.connect.views.quiz

import android.app.Dialog
import android.content.DialogInterface
import android.os.AsyncTask
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.chirm.connect.R
import com.connect.talnenia.R as ViewR
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.model.RespResumeQuiz
import com.talnenia.connect.model.quiz.AnswersType
import com.talnenia.connect.model.quiz.DataItem
import com.talnenia.connect.model.quiz.ReqQuizQuestion
import com.talnenia.connect.model.quiz.RespQuizQuestions
import com.talnenia.connect.retrofit.ApiUtils
import com.talnenia.connect.retrofit.UserService
import com.talnenia.connect.utils.ChapterSelectListner
import com.talnenia.connect.utils.FragmentGenerator
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.FinishEvent
import com.talnenia.connect.utils.events.NextQueEvent
import com.talnenia.connect.utils.events.PreviousQueEvent
import com.talnenia.connect.views.flagquestion.FlagQuestionDialog
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Timer
import java.util.concurrent.TimeUnit

class MainQuizActivity : AppCompatActivity() {


    /**
     * Index into respData of the question on screen. Every navigation path changes it before
     * calling fillQuestions, which reads it for the button label and the 1-based question number.
     */
    var currentPosition: Int = 0
    var respQuizQuestions = RespQuizQuestions()
    var quiz_Id = ""
    /**
     * Quiz length. It is read as minutes from the intent, defaulting to 180, and turned into
     * milliseconds just before the countdown starts, so 180 becomes 10,800,000.
     */
    var minutes = 0L
    /**
     * Milliseconds left, rewritten on every countdown tick.
     */
    var millisec = 0L


    @BindView(R.id.tvQueNext)
    lateinit var tvQueNext: TextView

    private val utils: Utils by inject()
    /**
     * Questions in display order once the API load succeeds. Until then it is empty, so the
     * Previous and Next handlers find no valid position and do nothing.
     */
    lateinit var respData: MutableList<DataItem>
    private var timer: Timer? = null
    var fragment = QuizProgressFragment();
    private var fragOpened = false
    var quizData = ArrayList<DataItem>()

    /**
     * Makes the under-five-minutes warning fire only once per activity.
     */
    private var timeBelow5 = false;

    /**
     * Remaining time passed in when a quiz is resumed; it replaces minutes and goes through the
     * same minutes-to-milliseconds conversion.
     */
    var quiz_timer = 0L;

    /**
     * Resume payload from the intent; only the first entry's responses are read.
     */
    lateinit var responselist: ArrayList<RespResumeQuiz>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE stops screenshots and screen recording of the quiz window.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        setContentView(R.layout.drawer_quiz_layout)
        ButterKnife.bind(this)
        // Published through the companion so the CheckNetwork task can reach this screen through
        // getInstance.
        activity = this
        // These lists live in the companion and outlive the activity, so they are emptied before
        // the intent refills them.
        phyNumeralsList.clear()
        chemNumeralsList.clear()
        mathsNumeralsList.clear()
        is2021 = false
        // quiz_id is required. If the extra is missing, the !! throws here and the screen fails to
        // start.
        quiz_Id = intent.getStringExtra("quiz_id")!!
        minutes = intent.getLongExtra("duration", 180)
        answerMap = HashMap()
        respData = ArrayList<DataItem>()
        // is2021 only ever becomes true from the extra, having just been reset to false above.
        if (intent.getBooleanExtra("is2021", false)) {
            is2021 = intent.getBooleanExtra("is2021", false)
        }

        // limitMap is only replaced when the extra is present.
        if (intent.getSerializableExtra("jee_pattern_limit") != null) {
            limitMap =
                intent.getSerializableExtra("jee_pattern_limit") as HashMap<String, Any>
        }

        if (intent.getSerializableExtra("phynumeralsarray") != null) {
            phyNumeralsList.addAll(intent.getSerializableExtra("phynumeralsarray") as ArrayList<String>)
        }
        if (intent.getSerializableExtra("chemnumeralsarray") != null) {
            chemNumeralsList.addAll(intent.getSerializableExtra("chemnumeralsarray") as ArrayList<String>)
        }
        if (intent.getSerializableExtra("mathsnumeralsarray") != null) {
            mathsNumeralsList.addAll(intent.getSerializableExtra("mathsnumeralsarray") as ArrayList<String>)
        }
        // Starts the asynchronous question load. The countdown below starts without waiting for it
        // to finish.
        callQuizQuestionsApi()

        // The drawer is locked closed so it cannot be swiped open; only the status icon opens it.
        findViewById<DrawerLayout>(ViewR.id.dl_quiz).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        findViewById<DrawerLayout>(ViewR.id.dl_quiz).addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }

            // Unlocked while open so the user can swipe it shut.
            override fun onDrawerOpened(drawerView: View) {
                findViewById<DrawerLayout>(ViewR.id.dl_quiz).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)

            }

            override fun onDrawerClosed(drawerView: View) {
                // Locked again after closing, so swiping cannot reopen it.
                findViewById<DrawerLayout>(ViewR.id.dl_quiz).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)


            }

            override fun onDrawerStateChanged(newState: Int) {

            }
        })


        responselist = ArrayList<RespResumeQuiz>()
        // The resume branch runs only when the string extra stored under the key false.toString()
        // equals "true".
        if (intent.getStringExtra(false.toString()) == "true") {
            responselist = intent.getSerializableExtra("option_list") as ArrayList<RespResumeQuiz>

            quiz_timer = intent.getLongExtra("quiz_timer", 0)
            minutes = quiz_timer

            // Rebuilds answerMap from saved responses, keyed by question id, with status 1 for
            // each restored answer.
            if (responselist.isNotEmpty() && !responselist.get(0).responses.isNullOrEmpty()) {

                for (i in 0 until responselist.get(0).responses!!.size) {
                    val answertyp = AnswersType()
                    answertyp.status = 1
                    // A non-empty options list is restored as an MCQ answer. A response whose
                    // options list exists but is empty is skipped, because the numeric branch only
                    // runs when options is null.
                    if (responselist.get(0).responses!!.get(i)!!.options != null) {
                        if (responselist.get(0).responses!!.get(i)!!.options!!.isNotEmpty()) {

                            answertyp.answer = responselist.get(0).responses!!.get(i)!!.options
                            answertyp.type = "MCQ"
                            answerMap.put(
                                responselist.get(0).responses!!.get(i)!!.questionId,
                                answertyp
                            )
                        }
                    }else if (responselist.get(0).responses!!.get(i)!!.answer != null){
                        // A numeric answer is stored as a one-element list, so both answer kinds
                        // share the same list-of-strings shape.
                        val list = ArrayList<String>()
                        responselist.get(0).responses!!.get(i)!!.answer?.let {
                            list.add(it)
                        }
                        answertyp.answer = list
                        answertyp.type = "Numeric"
                        answerMap.put(
                            responselist.get(0).responses!!.get(i)!!.questionId,
                            answertyp
                        )
                    }

                }
            }
        }

        // Moves back one question. Nothing happens on the first question.
        findViewById<RelativeLayout>(ViewR.id.que_prev).setOnClickListener {
            if (currentPosition > 0) {
                currentPosition -= 1
                fillQuestions(this@MainQuizActivity.respData.get(currentPosition))
                EventBus.getDefault().post(PreviousQueEvent())
            }
        }

        findViewById<RelativeLayout>(ViewR.id.que_next).setOnClickListener {
            // On the last question fillQuestions relabels this button "Finish", so the same button
            // opens the finish dialog instead of advancing.
            if (tvQueNext.text == "Finish"){
                if (availability) {
                    setDialogBox("Are you sure you want to FINISH quiz?", "Yes", "No")
                } else {
                    setDialogBox(
                        "Your device is not connected to internet. If you click FINISH without connecting to internet your quiz progress will be lost.",
                        "OK", "FINISH"
                    )
                }
            }else{
                // Advances only while a later question exists, so the index never passes
                // respData.size - 1.
                if (currentPosition < this@MainQuizActivity.respData.size - 1) {
                    currentPosition += 1
                    fillQuestions(this@MainQuizActivity.respData.get(currentPosition))
                    EventBus.getDefault().post(NextQueEvent())
                }
            }
        }


        // Same finish flow as the last-question Next button. The dialog wording depends on the
        // latest availability check.
        findViewById<TextView>(ViewR.id.tvFinish).setOnClickListener {
            if (availability) {
                setDialogBox("Are you sure you want to FINISH quiz?", "Yes", "No")
            } else {
                setDialogBox(
                    "Your device is not connected to internet. If you click FINISH without connecting to internet your quiz progress will be lost.",
                    "OK", "FINISH"
                )
            }
        }
        findViewById<ImageView>(ViewR.id.imgFlag).setOnClickListener {
            val dialog = FlagQuestionDialog()
            // isShowing blocks a second flag dialog while it is true, and this click sets it.
            if (!isShowing) {
                isShowing = true
                dialog.show(supportFragmentManager, "flag question")
                dialog.isCancelable = false
            }
        }
        findViewById<ImageView>(ViewR.id.imgStatus).setOnClickListener {
            // Reads the list cached under "quizquestion" by the API load, not respData directly.
            quizData = Hawk.get("quizquestion")
            val subjectList = ArrayList<String>()
            val subjectQuestions = HashMap<String, ArrayList<DataItem>>()
            for (i in 0 until quizData.size) {
                if (!subjectList.contains(quizData[i].subject!!.name!!)) {
                    subjectList.add(quizData[i].subject!!.name!!)
                }
                // Groups questions by subject name in order of first appearance. An existing
                // group's list is appended to in place.
                if (subjectQuestions[quizData[i].subject!!.name!!] == null) {
                    val list = ArrayList<DataItem>()
                    list.add(quizData[i])
                    subjectQuestions[quizData[i].subject!!.name!!] = list
                } else {
                    var bothquiz = ArrayList<DataItem>()
                    val list = subjectQuestions[quizData[i].subject!!.name!!]
                    bothquiz = list!!
                    bothquiz.add(quizData[i])
                    subjectQuestions[quizData[i].subject!!.name!!] = bothquiz
                }
            }

            findViewById<RecyclerView>(ViewR.id.rvQuizProgress).layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            // Clicks in the adapter come back as a position in the cached list, handled by the
            // listener below.
            findViewById<RecyclerView>(ViewR.id.rvQuizProgress).adapter =
                QuizSecondaryAdapter(
                    this,
                    quizData,
                    subjectList,
                    subjectQuestions,
                    object : ChapterSelectListner {
                        override fun click(position: Int) {
                            // Jump to the picked question and close the progress drawer
                            // The drawer lists the cached questions, so a position past the loaded
                            // ones (none loaded yet, or a failed load) is ignored.
                            if (position < respData.size) {
                                currentPosition = position
                                fillQuestions(respData[currentPosition])
                            }
                            findViewById<DrawerLayout>(ViewR.id.dl_quiz).closeDrawer(Gravity.END)
                        }
                    }
                )
            // Opens from the end side, matching the closeDrawer call in the listener.
            findViewById<DrawerLayout>(ViewR.id.dl_quiz).openDrawer(Gravity.END)

        }

        // Converts minutes to milliseconds. For example, a resumed timer of 12 becomes 720,000.
        minutes *= 60000

        // Ticks once a second. onFinish shows the time-over dialog.
        countDownTimer = object : CountDownTimer(minutes, 1000) {
            override fun onFinish() {
                quizTimeOver()
            }

            override fun onTick(millisUntilFinished: Long) {
                millisec = millisUntilFinished
                // Seconds within the current minute. For 125,000 ms left, toSeconds gives 125 and
                // toMinutes gives 2, so 125 - 120 = 5 and the label reads "2 min:5 sec".
                val second = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                )
                findViewById<TextView>(ViewR.id.tvTimer).setText(
                    String.format(
                        "%d min:%d sec", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        second
                    )
                )
                // Below five whole minutes, the label turns to the incorrect colour and a message
                // shows, once only because of timeBelow5.
                if (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) < 5) {
                    if (!timeBelow5) {
                        findViewById<TextView>(ViewR.id.tvTimer).setTextColor(ContextCompat.getColor(this@MainQuizActivity,R.color.incorrect_color))
                        utils.showMessage("Quiz is about to finish")
                        timeBelow5 = true
                    }
                }
            }
        }.start()
    }

    private var countDownTimer: CountDownTimer? = null
    val userService = ApiUtils.getUserService()
    fun callQuizQuestionsApi() {
        // Sends the token stored in Prefs under "token" as a bearer header.
        val bearerToken = "Bearer ${Prefs.getString("token", " ")}"
        val req = ReqQuizQuestion()
        req.quizId = quiz_Id

        userService.fetchQuizQuestions(bearerToken, req)
            .enqueue(object : Callback<RespQuizQuestions> {
                override fun onFailure(call: Call<RespQuizQuestions>, t: Throwable) {
                    Log.i("failed", "failed")
                    utils.showMessage("Could not load quiz questions")
                }

                override fun onResponse(
                    call: Call<RespQuizQuestions>,
                    response: Response<RespQuizQuestions>
                ) {
                    // Only HTTP 200 counts as success. Any other code, like a network failure,
                    // just shows the load-error message and leaves respData as it was.
                    if (response.code() == 200) {
                        respQuizQuestions = response.body()!!
                        respData = ArrayList<DataItem>()
                        val map = HashMap<String?, Any?>()
                        // An item without child questions is a question in its own right. An item
                        // with children is a passage, and its children are added in its place.
                        for (i in 0 until respQuizQuestions.data!!.size) {
                            if (respQuizQuestions.data!![i]!!.questions == null) {
                                (respData as ArrayList<DataItem>).add(
                                    respQuizQuestions.data!![i]!!
                                )
                                // qIdList keeps each question id once, even across repeated loads.
                                if (!qIdList.contains(respQuizQuestions.data!![i]!!.id!!)) {
                                    qIdList.add(respQuizQuestions.data!![i]!!.id!!)
                                }
                            } else {
                                for (j in 0 until respQuizQuestions.data!![i]!!.questions!!.size) {
                                    // Maps each passage child's id to the passage body. The map is
                                    // cached under "passagequestion".
                                    map.put(
                                        respQuizQuestions.data!![i]!!.questions!![j].id,
                                        respQuizQuestions.data!![i]!!.body
                                    );
                                    (respData as java.util.ArrayList<DataItem>).add(
                                        respQuizQuestions.data!![i]!!.questions!!.get(
                                            j
                                        )
                                    )
                                    if (!qIdList.contains(respQuizQuestions.data!![i]!!.questions!![j].id!!)) {
                                        qIdList.add(respQuizQuestions.data!![i]!!.questions!![j].id!!)
                                    }
                                }
                            }
                        }

                        // Regroups questions by subject in order of first appearance. Unshuffled,
                        // [Phy A, Chem B, Phy C] becomes [A, C] for Phy and [B] for Chem, then [A,
                        // C, B].
                        val subjectList = ArrayList<String>()
                        val map2 = HashMap<String, List<DataItem>>()
                        for (i in 0 until respData.size) {
                            if (!subjectList.contains(respData[i].subject!!.name!!)) {
                                subjectList.add(respData[i].subject!!.name!!)
                            }
                            if (map2[respData[i].subject!!.name!!] == null) {
                                val list = ArrayList<DataItem>()
                                list.add(respData.get(i))
                                // With shuffling on, the subject's whole list is reshuffled after
                                // each add, so the final order inside a subject is random. Subject
                                // order is never shuffled.
                                if (respQuizQuestions.quiz!!.isSuffle!!) {
                                    map2[respData[i].subject!!.name!!] = list.shuffled()
                                } else {
                                    map2[respData[i].subject!!.name!!] = list
                                }
                            } else {
                                val list = map2[respData[i].subject!!.name!!] as java.util.ArrayList<DataItem>?
                                list!!.add(respData.get(i))
                                if (respQuizQuestions.quiz!!.isSuffle!!) {
                                    map2[respData[i].subject!!.name!!] = list.shuffled()
                                } else {
                                    map2[respData[i].subject!!.name!!] = list
                                }
                            }
                        }

                        (respData as java.util.ArrayList<DataItem>).clear()

                        // Rebuilds respData by concatenating the subject groups in subjectList
                        // order.
                        for (i in 0 until subjectList.size) {
                            (respData as java.util.ArrayList<DataItem>).addAll(map2[subjectList[i]]!!)
                        }
                        // The first question is shown and both caches are written only when at
                        // least one question arrived. The status drawer depends on the
                        // "quizquestion" cache.
                        if ((respData as ArrayList<DataItem>).isNotEmpty()) {
                            fillQuestions(respData[0])
                            Hawk.put("quizquestion", respData)
                            Hawk.put("passagequestion", map)
                        }

                    } else {
                        utils.showMessage("Could not load quiz questions")
                    }
                }
            })
    }

    /**
     * Updates the Next/Finish label for currentPosition, then hands the question and its 1-based
     * number to a fragment matched on questionType. If no type matches, the previous fragment
     * stays on screen.
     */
    fun fillQuestions(data: DataItem) {
        if (currentPosition == respData.size - 1){
            tvQueNext.setText("Finish")
        } else{
            tvQueNext.setText("Next")
        }
        if (data.questionType == "MCQ") {
            val fragment = QuizMcqFragment()
            val args = Bundle()
            args.putSerializable("quizquestion", data)
            args.putInt("QUENO", currentPosition + 1)
            fragment.arguments = args;
            val transaction = supportFragmentManager.beginTransaction()
            FragmentGenerator.creator(transaction, fragment)
        }
        if (data.questionType == "SCQ") {
            val fragment = QuizScqFragment()
            val args = Bundle()
            args.putSerializable("quizquestion", data)
            args.putInt("QUENO", currentPosition + 1)
            fragment.arguments = args;
            val transaction = supportFragmentManager.beginTransaction()
            FragmentGenerator.creator(transaction, fragment)
        }
        if (data.questionType == "Numeric") {
            val fragment = QuizNumeralsFragment()
            val args = Bundle()
            args.putSerializable("quizquestion", data)
            args.putInt("QUENO", currentPosition + 1)
            fragment.arguments = args;
            val transaction = supportFragmentManager.beginTransaction()
            FragmentGenerator.creator(transaction, fragment)
        }
        // Passage children reuse the MCQ fragment.
        if (data.questionType == "Passage") {
            val fragment = QuizMcqFragment()
            val args = Bundle()
            args.putSerializable("quizquestion", data)
            args.putInt("QUENO", currentPosition + 1)
            fragment.arguments = args;
            val transaction = supportFragmentManager.beginTransaction()
            FragmentGenerator.creator(transaction, fragment)
        }
    }

    /**
     * Shared guard for the flag dialog.
     */
    var isShowing = false
    /**
     * Time-over dialog. It cannot be cancelled, so the only way out is its submit button, which
     * dismisses it and posts FinishEvent.
     */
    private fun quizTimeOver() {
        val dialog = Dialog(this@MainQuizActivity)
        dialog.setContentView(R.layout.dialog_quiz_submit)
        dialog.findViewById<View>(R.id.dialog_timeout_quiz_btn_submit)
            .setOnClickListener {

                dialog.dismiss()
                EventBus.getDefault().post(FinishEvent());
            }

        dialog.setCancelable(false)

        // Skips showing the dialog if the timer ends while the activity is already finishing,
        // since a dialog cannot attach to a window that is going away.
        if (!isFinishing) {
            dialog.show()
        }
    }

    /**
     * Clears fragOpened and removes the progress fragment in one committed transaction.
     */
    private fun closeFragment() {
        fragOpened = false
        val manager: FragmentManager = supportFragmentManager
        val trans: FragmentTransaction = manager.beginTransaction()
        val backCount = manager.backStackEntryCount
        trans.remove(fragment)
        trans.commit()
    }

    /**
     * The back button never leaves directly; it asks for confirmation first.
     */
    override fun onBackPressed() {
        showYesNoDialog()
    }

    /**
     * Posts FinishEvent only when the positive label is "Yes" or the negative label is "FINISH".
     * Online, that means Yes finishes and No only closes; offline, OK only closes and FINISH
     * finishes.
     */
    fun setDialogBox(content: String, button_one: String, button_two: String) {
        val builder: AlertDialog.Builder =
            AlertDialog.Builder(this, R.style.AlertDialog)
        builder.setMessage(content).setCancelable(false)
            .setPositiveButton(button_one,
                DialogInterface.OnClickListener { dialog: DialogInterface?, id: Int ->
                    if (button_one == "Yes") {
                        EventBus.getDefault().post(FinishEvent());
                    }
                })
            .setNegativeButton(button_two,
                DialogInterface.OnClickListener { dialog: DialogInterface?, id: Int ->
                    if (button_two == "FINISH") {
                        EventBus.getDefault().post(FinishEvent());
                    }
                })
        builder.create().show()
    }

    /**
     * Yes closes the activity and drops the quiz. No only dismisses the dialog.
     */
    private fun showYesNoDialog() {
        val listener = DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    dialog.dismiss()
                    finish()
                }
                DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
            }
        }
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setMessage("Exit test.. All process would be lost?").setPositiveButton(
            "Yes",
            listener
        )
            .setNegativeButton("No", listener).show()
    }

    /**
     * Static state that outlives any single activity instance and is reachable without a reference
     * to it.
     */
    companion object {
        lateinit var activity: MainQuizActivity

        var is2021 = false

        var queId = ""
        var queType = ""
        /**
         * Written by each network check and read by the finish buttons to choose the dialog text.
         */
        var availability = true
        var qod_start_tym = System.currentTimeMillis()
        /**
         * Answers keyed by question id. It is re-created in onCreate, before any resumed answers
         * are added.
         */
        lateinit var answerMap: MutableMap<String, AnswersType>

        /**
         * Question ids in load order, each kept once.
         */
        var qIdList = ArrayList<String>()

        var phyNumeralsList = ArrayList<String>()
        var chemNumeralsList = ArrayList<String>()
        var mathsNumeralsList = ArrayList<String>()
        var limitMap = HashMap<String, Any>()

        /**
         * Returns the most recently created instance; it is only valid after onCreate has run.
         */
        fun getInstance(): MainQuizActivity {
            return activity
        }
    }

    /**
     * INVISIBLE hides the offline banner but keeps its layout space.
     */
    fun updateInternetStatus(isConnected: Boolean) {
        if (isConnected) {
            findViewById<RelativeLayout>(ViewR.id.rl_internet).visibility = View.INVISIBLE
        } else {
            findViewById<RelativeLayout>(ViewR.id.rl_internet).visibility = View.VISIBLE
        }

    }





    /**
     * Main-thread handler for the repeating connectivity check.
     */
    var handler = Handler()

    var runnable: Runnable? = null
    /**
     * Delay between connectivity checks, in milliseconds.
     */
    private val everyFiveSeconds: Long = 3 * 1000
    private val noDelay: Long = 0

    /**
     * The runnable is assigned by also() before postDelayed runs, so runnable!! inside it is
     * already set. Each run schedules the next run, then starts a check, and the first run has no
     * delay.
     */
    override fun onResume() {
        super.onResume()
        handler.postDelayed(Runnable {
            // Re-check connectivity every three seconds
            handler!!.postDelayed(runnable!!, everyFiveSeconds)

            CheckNetwork().execute()
        }.also { runnable = it }, noDelay)
    }

    /**
     * Removes the pending run so the check loop stops while the screen is not visible; onResume
     * starts a new loop.
     */
    override fun onPause() {
        super.onPause()
        handler!!.removeCallbacks(runnable!!)
    }

    /**
     * Cancels the countdown so onTick and onFinish cannot reach views or show dialogs after the
     * activity is gone.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Checks connectivity by whether a single ping succeeds, then reports the result on the main
     * thread.
     */
    private class CheckNetwork : AsyncTask<Void, Void, Boolean>() {
        override fun doInBackground(vararg params: Void?): Boolean {

            var connected = false

            try {
                // The process exit code decides the result: 0 means a reply came back, so the
                // device counts as connected. The process is destroyed in the finally block
                // whether or not waitFor returns normally.
                val proc = Runtime.getRuntime()
                    .exec("ping -c 1 google.com")
                try {
                    val returnVal = proc.waitFor()
                    connected = returnVal == 0
                } finally {
                    proc.destroy()
                }
            } catch (e: Exception) {
                // any failure counts as offline
            }

            return connected
        }

        /**
         * Runs on the main thread. It stores the flag and updates the banner through the static
         * instance.
         */
        override fun onPostExecute(result: Boolean?) {

            availability = result!!
            MainQuizActivity.getInstance().updateInternetStatus(result)

        }

    }
}
