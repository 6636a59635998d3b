/*
 * Runs one timed quiz attempt: it reads the attempt's settings from the launching intent, starts a
 * countdown, asks QuizViewModel for the attempt's questions and flattens them by section and
 * passage into questionsList, which it shows one at a time. Each move between questions (previous,
 * next, navigation sheet) copies the typed numeric answer into the question, checks the section's
 * answer cap with canAdd, records a state with setState and sends the answer with store. The view
 * model's LiveData observers then decide the next step from the QuizConclusionTypes value that
 * went out with each request. questionsList, currentPosition, answeredQuestionsMap,
 * offlineIndexList and limitMap are shared by all these steps and all index the same positions.
 * sortData must run before any navigation, because questionsList starts empty and dfrag is only
 * built there.
 */
package com.talnenia.connect.quizrevamp.student.activity

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.textview.MaterialTextView
import com.talnenia.connect.quizrevamp.analysis.activity.QuizAnalysisActivity
import com.talnenia.connect.quizrevamp.model.create.Limit
import com.talnenia.connect.quizrevamp.model.preview.OptionsItem
import com.talnenia.connect.quizrevamp.model.preview.QuestionData
import com.talnenia.connect.quizrevamp.model.preview.QuestionHolder
import com.talnenia.connect.quizrevamp.model.preview.RespQuizQuestions
import com.talnenia.connect.quizrevamp.model.student.AttemptData
import com.talnenia.connect.quizrevamp.model.student.ReqQuizAttempt
import com.talnenia.connect.quizrevamp.model.student.RespQuizAttempt
import com.talnenia.connect.quizrevamp.student.adapter.QuizOptionsAdapter
import com.talnenia.connect.quizrevamp.student.fragment.QuizNavigationBottomSheet
import com.talnenia.connect.quizrevamp.student.fragment.QuizSummaryBottomSheet
import com.talnenia.connect.quizrevamp.utils.QuizConclusionTypes
import com.talnenia.connect.quizrevamp.utils.QuizEventListener
import com.talnenia.connect.quizrevamp.utils.QuizOptionSelectListener
import com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.zoomwebview.ZoomWebViewActivity
import katex.hourglass.`in`.mathlib.MathView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.roundToLong

/**
 * Screen for a student's attempt. All answer saving goes through store ("record") and finishQuiz
 * ("finish"), and the outcome of either comes back through the observers registered in onCreate.
 */
class QuizActivity : AppCompatActivity() {
    /**
     * Question navigation sheet. It stays null until sortData builds it, and sortData then makes
     * the navigation icon visible. The icon's click handler dereferences it with !!.
     */
    var dfrag: QuizNavigationBottomSheet? = null
    /**
     * Quiz length in seconds, taken from the intent. startQuizTimer converts it to milliseconds,
     * so 1800 gives a 30-minute countdown.
     */
    var duration: Long = 0
    /**
     * Flattened, ordered questions built by sortData. currentPosition, the keys of
     * answeredQuestionsMap and the entries of offlineIndexList are all indexes into this list.
     */
    var questionsList = arrayListOf<QuestionData>()
    /**
     * Maps a position to its state. 0 means no answer, 1 means answered and accepted by canAdd, 2
     * means a store of an answered question failed for lack of connection. The same map instance
     * is handed to the navigation sheet.
     */
    var answeredQuestionsMap = hashMapOf<Int, Int>()
    /**
     * Section ids in the order their first question arrives. This order decides the order of
     * sections in questionsList.
     */
    var sectionsList = arrayListOf<Long>()
    /**
     * Section id to a holder with the section's plain questions, its passage questions grouped by
     * quizQuestionId, and a count of both kinds together.
     */
    var sectionMap = java.util.HashMap<Long, QuestionHolder>()
    var sectionCountMap = java.util.HashMap<Long, QuestionHolder>()
    var allowShuffle: Boolean = false
    var sectionIdList = arrayListOf<Long>()
    /**
     * Filled by addData: for each id, a mixed list holding plain QuestionData objects and, for
     * passage questions, each passage's quizQuestionId once.
     */
    var questionsHashMap = hashMapOf<Long, ArrayList<Any>>()
    /**
     * Filled by addData: a passage's quizQuestionId mapped to the questions that share it.
     */
    var passageHashMap = hashMapOf<Long, ArrayList<QuestionData>>()
    private val quizViewModel: QuizViewModel by inject()
    var quizId: Long = 0
    /**
     * Remaining milliseconds as of the latest timer tick.
     */
    var millisec: Long = 0
    var attemptId: Long = 0
    /**
     * Set by previewData each time a question is shown. store and finishQuiz send the whole
     * seconds elapsed since this moment as timeTaken.
     */
    var startTym: Long = 0
    var currentPosition = 0
    /**
     * Section id to a map from a question type, or the key "none", to a Limit. It comes from the
     * intent and stays empty when the extra is absent. canAdd changes the Limit objects in place,
     * so counts carry over between calls.
     */
    var limitMap = hashMapOf<Long, Any>()
    /**
     * Cleared by previewData. The selections that are actually saved live on each QuestionData,
     * not here.
     */
    var selectedOptIds = arrayListOf<Long>()
    /**
     * Assigned in startQuizTimer. onDestroy checks isInitialized before cancelling it.
     */
    private lateinit var countDownTimer: CountDownTimer
    private val utils: Utils by inject()
    /**
     * Positions whose state is 2, kept in step by setState. finishQuiz resends exactly these
     * positions, and their count is passed to the summary sheet.
     */
    var offlineIndexList = arrayListOf<Int>()
    var quizName: String = ""
    /**
     * Makes the timer's colour change happen once instead of on every tick under five minutes.
     */
    private var timeBelow5 = false


    /**
     * Order matters: the window flag and layout come first, then the intent extras (needed by the
     * timer and by every request), then the timer, the observers, and the question request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE stops screenshots and screen recording of the quiz window.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        setContentView(R.layout.activity_quiz3)
        attemptId = intent.getLongExtra("attemptId", 0)
        // limit_map is optional. Without it limitMap stays empty, and canAdd then accepts every
        // answer.
        if (intent.getSerializableExtra("limit_map") != null) {
            limitMap =
                intent.getSerializableExtra("limit_map")!! as HashMap<Long, Any>
        }
        quizId = intent.getLongExtra("quiz_id", 0)
        duration = intent.getLongExtra("duration", 0)
        allowShuffle = intent.getBooleanExtra("allowShuffle", false)
        // quiz_name is required. The !! throws if the launching intent did not supply it.
        quizName = intent.getStringExtra("quiz_name")!!
        // The countdown starts here, before the questions load, so loading time counts against the
        // quiz duration.
        startQuizTimer()
        // startQuizTimer has just set an identical listener on this view; this call replaces it.
        // Either way, the current answer is sent as a FINISH record.
        findViewById<MaterialTextView>(ViewIds.tvSubmit).setOnClickListener {
            store(currentPosition, QuizConclusionTypes.FINISH)
        }
        // Success of a single-answer record. Any success hides the no-internet banner. A TIMEOUT
        // record goes straight to finishQuiz, a FINISH record asks for confirmation first, and a
        // STORE record needs no further step.
        quizViewModel.respQuizAttemptSuccess().observe(this) {

            findViewById<LinearLayout>(ViewIds.llNoInternetQuiz).visibility = View.GONE
            when (it.quizConclusionTypes) {

                QuizConclusionTypes.TIMEOUT ->
                    finishQuiz(QuizConclusionTypes.TIMEOUT)

                QuizConclusionTypes.FINISH -> {


                    // Confirmation sheet. It receives the number of positions still waiting in
                    // offlineIndexList, and its confirm callback sends the finish request.
                    val dialog =
                        QuizSummaryBottomSheet(
                            this,
                            "Are you sure that you want to end quiz?",
                            attemptId,
                            offlineIndexList.size,
                            "Yes",
                            "No",
                            object : QuizEventListener {
                                override fun click(pos: Int) {
                                    finishQuiz(QuizConclusionTypes.FINISH)
                                }

                            })

                    if (!dialog.isVisible) {
                        dialog.show(supportFragmentManager, "Quiz summary")
                    }
                }


                else -> {}
            }

        }

        // Failure of a single-answer record. The map carries quizConclusionType, errorCode and,
        // for STORE, the saved position. The conclusion type picks the recovery path.
        quizViewModel.quizAttemptFailure().observe(this) {

            // On timeout with no connection, the user gets a Retry dialog that repeats store with
            // TIMEOUT. Any other error still moves on to finishQuiz.
            if (it["quizConclusionType"] == QuizConclusionTypes.TIMEOUT) {
                if (it["errorCode"] == QuizViewModel.NO_CONNECTION) {

                    quizTimeOver(
                        "Your time is up!.Please connect with better internet connection to end your quiz, else your attempt won't be finished. Click on the Retry button to finish your attempt once you connect with better internet",
                        "Retry"
                    )
                } else {
                    finishQuiz(QuizConclusionTypes.TIMEOUT)
                }

            } else if (it["quizConclusionType"] == QuizConclusionTypes.FINISH) {
                if (it["errorCode"] == QuizViewModel.NO_CONNECTION) {

                    quizTimeOver(
                        "Please connect with better internet connection to end your quiz, else your attempt won't be finished. Try again once you connect with better internet",
                        "Okay"
                    )
                } else {
                    val dialog =
                        QuizSummaryBottomSheet(
                            this,
                            "Are you sure that you want to end quiz?",
                            attemptId,
                            offlineIndexList.size,
                            "Yes",
                            "No",
                            object : QuizEventListener {
                                override fun click(pos: Int) {
                                    finishQuiz(QuizConclusionTypes.FINISH)
                                }

                            })
                    if (!dialog.isVisible) {
                        dialog.show(supportFragmentManager, "Quiz summary")
                    }

                }

            } else if (it["quizConclusionType"] == QuizConclusionTypes.STORE) {

                // store is called before currentPosition changes at each call site, so this is the
                // position of the answer that failed to save.
                var pos: Int = it["position"] as Int

                if (answeredQuestionsMap[pos] != null) {
                    val listedPos = answeredQuestionsMap[pos]!!
                    if (listedPos == 1 && it["errorCode"] == QuizViewModel.NO_CONNECTION) {

                        findViewById<LinearLayout>(ViewIds.llNoInternetQuiz).visibility = View.VISIBLE
                        setState(pos, 2)
                    }
                }

            }

        }

        // Requests the attempt's questions. The result arrives through respQuizQuestionSuccess and
        // is handed to sortData.
        quizViewModel.quizShow(attemptId)
        // Success of the finish request. TIMEOUT shows a dialog whose Submit button opens the
        // analysis screen. FINISH opens the analysis screen right away and closes this one.
        quizViewModel.respQuizFinishSuccess().observe(this) {
            when (it.quizConclusionTypes) {
                QuizConclusionTypes.TIMEOUT -> {

                    quizTimeOver(
                        "Your time is up! Click on the submit button to end your quiz",
                        "Submit"
                    )

                }
                QuizConclusionTypes.FINISH -> {

                    val intent = Intent(this, QuizAnalysisActivity::class.java)
                    intent.putExtra("attemptId", attemptId)
                    intent.putExtra("quizName", quizName)
                    intent.putExtra("quizId", quizId)
                    startActivity(intent)
                    finish()

                }

                else -> {}
            }
        }

        // Failure of the finish request. On timeout with no connection, the FINISH button repeats
        // finishQuiz with TIMEOUT. Other timeout errors only show the server's errorMsg. A failed
        // FINISH shows an Okay dialog, and the user can submit again.
        quizViewModel.quizFinishFailure().observe(this) {

            if (it["quizConclusionType"] == QuizConclusionTypes.TIMEOUT) {
                if (it["errorCode"] == QuizViewModel.NO_CONNECTION) {

                    quizTimeOver(
                        "Your time is up!.Please connect with better internet connection to end your quiz, else your attempt won't be finished. Click on the Finish button to finish your quiz once you connect with better internet",
                        "FINISH"
                    )
                } else {
                    Toast.makeText(this, it["errorMsg"].toString(), Toast.LENGTH_SHORT).show()

                }

            } else if (it["quizConclusionType"] == QuizConclusionTypes.FINISH) {
                quizTimeOver(
                    "Please connect with better internet connection to end your quiz, else your attempt won't be finished.Try to finish again once you connect with better internet",
                    "Okay"
                )

            }

        }

        // Questions are built only once they arrive. Every handler that indexes questionsList
        // depends on this.
        quizViewModel.respQuizQuestionSuccess().observe(this) {

            sortData(it)


        }
        // Previous button: save the current question exactly as Next does, then step back one.
        // Nothing happens at position 0.
        findViewById<MaterialTextView>(ViewIds.tvPrevious).setOnClickListener {
            hideKeyboard(it)
            if (currentPosition != 0) {
                // A typed numeric answer exists only in the EditText until it is copied here. A
                // blank field is stored as "" so the isBlank checks below never see null.
                if (questionsList[currentPosition].type == "numeric") {
                    if (!findViewById<EditText>(ViewIds.user_answer).text.isBlank()) {
                        questionsList[currentPosition].numericAnswer =
                            findViewById<EditText>(ViewIds.user_answer).text.toString()
                    } else {
                        questionsList[currentPosition].numericAnswer = ""
                    }
                }

                // canAdd has to run before the emptiness check. When the cap is hit it clears the
                // selections and numericAnswer and returns false, so the check below then sets
                // state 0. For example, with a cap of 2 already used, a third answer is wiped and
                // marked unanswered.
                val maxReached = canAdd(currentPosition)
                if ((questionsList[currentPosition].selectedOptIds!!.isEmpty()) && questionsList[currentPosition].numericAnswer!!.isBlank()) {
                    setState(currentPosition, 0)
                } else {
                    // canAdd returns false only after clearing the answer, so a non-empty answer
                    // that reaches this point has been accepted.
                    if (maxReached) {
                        setState(currentPosition, 1)
                    }

                }

                // Unanswered questions are sent too, with empty options, so the server also
                // records answers that were cleared.
                store(currentPosition, QuizConclusionTypes.STORE)
                findViewById<EditText>(ViewIds.user_answer).text.clear()
                currentPosition--
                previewData(currentPosition)
            }

        }




        // Next button. Before the last position it saves and moves forward, like Previous. On the
        // last position (labelled Finish) it saves and sends a FINISH record instead of moving,
        // and the success observer then opens the summary sheet.
        findViewById<MaterialTextView>(ViewIds.tvNext).setOnClickListener {
            hideKeyboard(it)
            if (currentPosition < questionsList.size - 1) {
                if (questionsList[currentPosition].type == "numeric") {
                    if (!findViewById<EditText>(ViewIds.user_answer).text.isBlank()) {
                        questionsList[currentPosition].numericAnswer =
                            findViewById<EditText>(ViewIds.user_answer).text.toString()
                    } else {
                        questionsList[currentPosition].numericAnswer = ""
                    }
                }

                val maxReached = canAdd(currentPosition)
                if ((questionsList[currentPosition].selectedOptIds!!.isEmpty()) && questionsList[currentPosition].numericAnswer!!.isBlank()) {
                    setState(currentPosition, 0)
                } else {
                    if (maxReached) {
                        setState(currentPosition, 1)
                    }
                }

                store(currentPosition, QuizConclusionTypes.STORE)
                findViewById<EditText>(ViewIds.user_answer).text.clear()
                currentPosition++
                previewData(currentPosition)
            } else {
                if (questionsList[currentPosition].type == "numeric") {
                    if (!findViewById<EditText>(ViewIds.user_answer).text.isBlank()) {
                        questionsList[currentPosition].numericAnswer =
                            findViewById<EditText>(ViewIds.user_answer).text.toString()
                    } else {
                        questionsList[currentPosition].numericAnswer = ""
                    }
                }

                val maxReached = canAdd(currentPosition)
                // Same save steps as above, but numericAnswer is tested with isNullOrBlank instead
                // of !!.
                if (questionsList[currentPosition].selectedOptIds!!.isEmpty() && questionsList[currentPosition].numericAnswer.isNullOrBlank()) {
                    setState(currentPosition, 0)
                } else {
                    if (maxReached) {
                        setState(currentPosition, 1)
                    }
                }

                store(currentPosition, QuizConclusionTypes.FINISH)
                findViewById<EditText>(ViewIds.user_answer).text.clear()


            }

        }
        // Opens the navigation sheet that sortData built. It is reachable once sortData has made
        // the icon visible.
        findViewById<ImageView>(ViewIds.imgQuestionNav).setOnClickListener {
            if (!dfrag!!.isVisible) {
                dfrag!!.show(supportFragmentManager, "Question Navigation")
            }
        }
    }

    /**
     * Builds a new Limit each call and counts this question's quizQuestionId in it. The section's
     * whole limitMap entry is then replaced by a map holding only this question's type, so Limits
     * stored under other keys for that section are dropped.
     */
    fun add(position: Int) {
        val limit = Limit()
        if (!limit.answerList!!.contains(questionsList[position].quizQuestionId!!)) {
            limit.answerList!!.add(questionsList[position].quizQuestionId!!)
            val checkMap = hashMapOf<String, Any>()
            checkMap[questionsList[position].type!!] = limit
            limitMap[questionsList[position].sectionId!!] = checkMap

        }
    }

    /**
     * Groups a question under id in questionsHashMap. A passage question adds its quizQuestionId
     * there once and is appended to that passage's list in passageHashMap. Both lists must already
     * exist, because the code casts them and applies !!.
     */
    fun addData(questionData: QuestionData, id: Long) {
        if (questionData.type == "passage") {
            var questionsList = questionsHashMap[id] as ArrayList<Any>

            if (!questionsList.contains(questionData.quizQuestionId!!)) {
                questionsList.add(questionData.quizQuestionId!!)

                questionsHashMap[id] = questionsList
            }
            var passageHashList = passageHashMap[questionData.quizQuestionId!!]

            passageHashList!!.add(questionData)
            passageHashMap[questionData.quizQuestionId!!] = passageHashList
        } else {
            var questionsList = questionsHashMap[id] as ArrayList<Any>
            questionsList.add(questionData)
            questionsHashMap[id] = questionsList

        }


    }


    /**
     * Works in two passes. The first groups each question into its section's holder: a blank
     * passageBody puts it in questions, otherwise it goes into passageQuestions under its
     * quizQuestionId. The second pass appends each section's plain questions, then each passage
     * group. For example, section 7 with Q1, P-a, P-b (quizQuestionId 50) and Q2 yields Q1, Q2,
     * P-a, P-b. Finally it restores saved states, shows position 0 and builds the navigation
     * sheet.
     */
    fun sortData(it: RespQuizQuestions) {

        this.quizName = quizName
        for (j in 0 until it.data?.attemptData?.size!!) {
            val questionDta = it.data!!.attemptData!![j]


            // Sections keep their first-seen order, and a later question of a seen section does
            // not add the id again.
            if (!sectionsList.contains(questionDta.sectionId)) {
                sectionsList.add(questionDta.sectionId!!)
            }


            // A fresh holder is used only for a new section. For a known section it is replaced by
            // the stored holder, which is then updated and put back.
            var holder = QuestionHolder()
            val list = arrayListOf<QuestionData>()
            if (sectionMap[questionDta.sectionId!!] != null) {
                holder = sectionMap[questionDta.sectionId!!] as QuestionHolder
                // passageBody must be non-null for every question. A blank body means a plain
                // question, anything else means a passage question.
                if (questionDta.passageBody!!.isBlank()) {

                    val questionsList = sectionMap[questionDta.sectionId!!]!!.questions
                    questionsList!!.add(questionDta)
                    holder.sectionName = questionDta.sectionName!!
                    holder.questions = questionsList

                } else {
                    // Questions of the same passage share a quizQuestionId, so they gather in one
                    // list under that key.
                    if (sectionMap[questionDta.sectionId!!]!!.passageQuestions != null) {
                        if (sectionMap[questionDta.sectionId!!]!!.passageQuestions!![questionDta.quizQuestionId!!] != null) {
                            val passagesQuestions =
                                sectionMap[questionDta.sectionId!!]!!.passageQuestions!![questionDta.quizQuestionId!!]
                            passagesQuestions!!.add(questionDta)
                            holder.sectionName = questionDta.sectionName!!

                            holder.passageQuestions!![questionDta.quizQuestionId!!] =
                                passagesQuestions
                        } else {

                            val passagesQuestions = arrayListOf<QuestionData>()
                            passagesQuestions.add(questionDta)
                            holder.sectionName = questionDta.sectionName!!

                            holder.passageQuestions!![questionDta.quizQuestionId!!] =
                                passagesQuestions

                        }


                    } else {
                        val passagesQuestions = arrayListOf<QuestionData>()
                        passagesQuestions.add(questionDta)
                        holder.sectionName = questionDta.sectionName!!

                        val passageQuestionsMap =
                            hashMapOf<Long, ArrayList<QuestionData>>()
                        passageQuestionsMap[questionDta.quizQuestionId!!] = passagesQuestions
                        holder.passageQuestions = passageQuestionsMap

                    }


                }


            } else {
                if (questionDta.passageBody!!.isBlank()) {

                    list.add(questionDta)
                    holder.sectionName = questionDta.sectionName!!
                    holder.questions = list
                } else {

                    val passagesQuestions = arrayListOf<QuestionData>()
                    passagesQuestions.add(questionDta)
                    holder.sectionName = questionDta.sectionName!!

                    val passageQuestionsMap =
                        hashMapOf<Long, ArrayList<QuestionData>>()
                    passageQuestionsMap[questionDta.quizQuestionId!!] = passagesQuestions
                    holder.passageQuestions = passageQuestionsMap

                }


            }
            // count grows by one for every question of the section, plain or passage.
            holder.count = holder.count.plus(1)
            holder.count = holder.count

            sectionMap[questionDta.sectionId!!] = holder


        }
        // Builds questionsList. Sections keep their order, and shuffling happens only inside a
        // section's plain list and inside each passage group, so a passage's questions always stay
        // together.
        for (i in 0 until sectionsList.size) {
            if (allowShuffle) {


                if (sectionMap[sectionsList[i]] != null) {
                    if (sectionMap[sectionsList[i]]!!.questions != null)
                        questionsList.addAll(sectionMap[sectionsList[i]]!!.questions!!.shuffled())

                }
                if (sectionMap[sectionsList[i]] != null) {
                    if (sectionMap[sectionsList[i]]!!.passageQuestions != null)
                        // Passage groups come out in HashMap iteration order, not in the order
                        // they arrived.
                        for (j in sectionMap[sectionsList[i]]!!.passageQuestions!!) {
                            questionsList.addAll(j.value.shuffled())
                        }

                }


            } else {

                if (sectionMap[sectionsList[i]] != null) {
                    if (sectionMap[sectionsList[i]]!!.questions != null)
                        questionsList.addAll(sectionMap[sectionsList[i]]!!.questions!!)

                }
                if (sectionMap[sectionsList[i]] != null) {
                    if (sectionMap[sectionsList[i]]!!.passageQuestions != null)
                        for (j in sectionMap[sectionsList[i]]!!.passageQuestions!!) {
                            questionsList.addAll(j.value)
                        }

                }

            }

        }


        // Marks questions that already carry an answer from an earlier session as state 1.
        setQuestionStateAfterResume(questionsList)

        // currentPosition is still 0 on first load, so the first question is shown.
        previewData(currentPosition)
        // The sheet receives the same list and map instances, so it sees later state changes. Its
        // callback saves the current question with the same steps as Next, then jumps to the
        // chosen position.
        dfrag = QuizNavigationBottomSheet(
            this, false, questionsList, sectionsList, sectionMap,
            answeredQuestionsMap, object : QuizEventListener {
                override fun click(pos: Int) {
                    if (questionsList[currentPosition].type == "numeric") {
                        if (!findViewById<EditText>(ViewIds.user_answer).text.isBlank()) {
                            questionsList[currentPosition].numericAnswer =
                                findViewById<EditText>(ViewIds.user_answer).text.toString()
                        } else {
                            questionsList[currentPosition].numericAnswer = ""
                        }
                    }
                    val maxReached = canAdd(currentPosition)
                    if ((questionsList[currentPosition].selectedOptIds!!.isEmpty()) && questionsList[currentPosition].numericAnswer!!.isBlank()) {
                        setState(currentPosition, 0)
                    } else {
                        if (maxReached) {
                            setState(currentPosition, 1)
                        }
                    }

                    store(currentPosition, QuizConclusionTypes.STORE)
                    findViewById<EditText>(ViewIds.user_answer).text.clear()
                    currentPosition = pos

                    previewData(
                        currentPosition
                    )
                }
            })
        findViewById<ImageView>(ViewIds.imgQuestionNav).visibility = View.VISIBLE


    }

    /**
     * Returns false only when an answer would go over its section's cap, after wiping that answer
     * and showing "Max limit reached". Passage questions count by their shared quizQuestionId and
     * other questions by questionId, so a passage counts once however many of its parts are
     * answered. A "none" Limit covers every type in the section and takes precedence over a
     * per-type one. With no Limit found, the answer is accepted.
     */
    fun canAdd(position: Int): Boolean {
        val id = if (!questionsList[position].passageBody!!.isBlank()) {
            questionsList[position].quizQuestionId!!
        } else {
            questionsList[position].questionId!!
        }
        var canAdd = true
        if (limitMap[questionsList[position].sectionId!!] != null) {
            val checkMap = (limitMap[questionsList[position].sectionId!!]) as HashMap<String, Any>

            // Inside a Limit, answerList holds the counted ids and passagesMap maps a passage id
            // to the questionIds answered in it.
            if (checkMap["none"] != null) {
                val limit = checkMap["none"] as Limit
                if (limit.answerList!!.contains(id)) {
                    // The id is already counted but the answer is now empty, so it is uncounted. A
                    // passage stays counted until its last answered part is removed. For example,
                    // with [501, 502] stored under 50, clearing 501 keeps 50 counted and clearing
                    // 502 removes it.
                    if ((questionsList[position].selectedOptIds!!.isEmpty()) && questionsList[currentPosition].numericAnswer!!.isBlank()) {

                        if (!questionsList[position].passageBody!!.isBlank()) {

                            val passageList = limit.passagesMap!![id]
                            if (passageList != null) {
                                if (passageList.contains(questionsList[position].questionId!!)) {
                                    passageList.remove(questionsList[position].questionId!!)

                                }
                                limit.passagesMap!![id] = passageList!!
                                if (passageList!!.isEmpty()) {
                                    limit.answerList!!.remove(id)
                                    canAdd = true
                                }
                            }


                        } else {
                            limit.answerList!!.remove(id)
                            canAdd = true

                        }


                    } else if (!questionsList[position].passageBody!!.isBlank()) {
                        trackPassageQuestion(limit, id, position)
                    }
                } else {
                    // An id that is not yet counted and has no answer needs no slot.
                    if ((questionsList[position].selectedOptIds!!.isEmpty()) && questionsList[currentPosition].numericAnswer!!.isBlank()) {
                        canAdd = true

                    } else if (limit.totalLimit == -1) {
                        canAdd = true


                    } else if (limit.answerList!!.size < limit.totalLimit!!) {


                        if (!questionsList[position].passageBody!!.isBlank()) {

                            // A passage takes one slot in answerList, and its answered parts are
                            // listed under its id in passagesMap.
                            var passageList = limit.passagesMap!![id]
                            if (limit.passagesMap!![id] != null) {
                                if (!passageList!!.contains(questionsList[position].questionId!!)) {
                                    passageList.add(questionsList[position].questionId!!)
                                    if (!limit.answerList!!.contains(id)) {
                                        limit.answerList!!.add(id)
                                    }

                                }
                                limit.passagesMap!![id] = passageList!!

                            } else {
                                passageList = arrayListOf()
                                passageList.add(questionsList[position].questionId!!)
                                limit.passagesMap!![id] = passageList!!
                                if (!limit.answerList!!.contains(id)) {
                                    limit.answerList!!.add(id)
                                }
                            }
                            canAdd = true


                        } else {
                            limit.answerList!!.add(id)
                            canAdd = true

                        }

                    } else {


                        // Over the cap: clearing both answer forms makes the caller see an empty
                        // answer and set state 0.
                        questionsList[position].selectedOptIds?.clear()
                        questionsList[position].numericAnswer = ""



                        quizTimeOver("Max limit reached", "Okay")
                        canAdd = false

                    }

                }

            } else {
                // The per-type Limit is used only when the section has no "none" entry. Its cases
                // mirror the "none" branch above.
                if (checkMap[questionsList[position].type] != null) {
                    val limit = checkMap[questionsList[position].type] as Limit
                    if (limit.answerList!!.contains(id)) {
                        if ((questionsList[position].selectedOptIds!!.isEmpty()) && questionsList[currentPosition].numericAnswer!!.isBlank()) {
                            if (!questionsList[position].passageBody!!.isBlank()) {
                                var passageList = limit.passagesMap!![id]
                                if (limit.passagesMap!![id] != null) {
                                    if (passageList!!.contains(questionsList[position].questionId!!)) {
                                        passageList.remove(questionsList[position].questionId!!)
                                    }

                                    limit.passagesMap!![id] = passageList
                                    if (passageList.isEmpty()) {
                                        limit.answerList!!.remove(id)
                                        canAdd = true
                                    }

                                } else {
                                    limit.answerList!!.remove(id)
                                    canAdd = true
                                }

                            } else {
                                limit.answerList!!.remove(id)
                                canAdd = true
                            }
                        } else if (!questionsList[position].passageBody!!.isBlank()) {
                            trackPassageQuestion(limit, id, position)
                        }

                    } else {
                        if ((questionsList[position].selectedOptIds!!.isEmpty()) && questionsList[currentPosition].numericAnswer!!.isBlank()) {
                            canAdd = true

                        } else if (limit.totalLimit == -1) {
                            canAdd = true


                        } else if (limit.answerList!!.size < limit.totalLimit!!) {

                            if (!questionsList[position].passageBody!!.isBlank()) {

                                var passageList = limit.passagesMap!![id]
                                if (limit.passagesMap!![id] != null) {
                                    if (!passageList!!.contains(questionsList[position].questionId!!)) {
                                        passageList.add(questionsList[position].questionId!!)
                                        if (!limit.answerList!!.contains(id)) {
                                            limit.answerList!!.add(id)
                                        }

                                    }
                                    limit.passagesMap!![id] = passageList!!

                                } else {
                                    passageList = arrayListOf()
                                    passageList.add(questionsList[position].questionId!!)
                                    limit.passagesMap!![id] = passageList!!
                                    if (!limit.answerList!!.contains(id)) {
                                        limit.answerList!!.add(id)
                                    }
                                }
                                canAdd = true


                            } else {
                                limit.answerList!!.add(id)
                                canAdd = true

                            }


                        } else {
                            questionsList[position].selectedOptIds?.clear()
                            questionsList[position].numericAnswer = ""
                            quizTimeOver("Max limit reached", "Okay")
                            canAdd = false

                        }


                    }


                }


            }

        }


        return canAdd

    }


    /**
     * Sends a "finish" request that also resends every answer in offlineIndexList, one AttemptData
     * per position. With nothing pending, the list goes out empty. The conclusion type travels
     * with the request so the finish observers can pick the follow-up.
     */
    fun finishQuiz(quizConclusionTypes: QuizConclusionTypes) {

        val reqQuizAttempt = ReqQuizAttempt()
        reqQuizAttempt.action = "finish"
        reqQuizAttempt.attemptId = attemptId
        val attemptDataList = arrayListOf<AttemptData>()
        for (i in 0 until offlineIndexList.size) {
            val attemptData = AttemptData()
            val ix = offlineIndexList[i]
            attemptData.questionId = questionsList[ix].questionId
            attemptData.quizQuestionId = questionsList[ix].quizQuestionId

            attemptData.sectionId = questionsList[ix].sectionId

            // Each resent entry gets the same value: whole seconds since the question now on
            // screen was shown.
            attemptData.timeTaken = TimeUnit.MILLISECONDS.toSeconds(
                (System.currentTimeMillis() - startTym)
            )
            // A numeric answer goes out as text in numericAnswer, and options holds the single
            // marker -1 when the text is not blank, or is empty otherwise.
            if (questionsList[ix].type == "numeric") {


                if (!questionsList[ix].numericAnswer!!.isBlank()) {
                    val list = arrayListOf<Int>()
                    list.add(-1)
                    attemptData.options = list
                } else {
                    val list = arrayListOf<Long>()

                    attemptData.options = list
                }


            } else {
                attemptData.options = questionsList[ix].selectedOptIds
            }




            attemptData.numericAnswer = questionsList[ix].numericAnswer

            attemptDataList.add(attemptData)
        }


        reqQuizAttempt.attemptData = attemptDataList
        quizViewModel.finishQuiz(reqQuizAttempt, quizConclusionTypes, "SaaS")

    }

    /**
     * Sends one "record" request for the question at position. The conclusion type and
     * currentPosition come back in the success or failure data, so the observers know what to do
     * next and which position a failed STORE belongs to.
     */
    fun store(position: Int, quizConclusionTypes: QuizConclusionTypes) {

        val reqQuizAttempt = ReqQuizAttempt()
        reqQuizAttempt.action = "record"
        reqQuizAttempt.attemptId = attemptId
        val attemptData = AttemptData()
        attemptData.questionId = questionsList[position].questionId
        attemptData.quizQuestionId = questionsList[position].quizQuestionId

        attemptData.sectionId = questionsList[position].sectionId
        // TimeUnit.toSeconds truncates, so 42 700 ms since previewData gives 42.
        attemptData.timeTaken = TimeUnit.MILLISECONDS.toSeconds(
            (System.currentTimeMillis() - startTym)
        )
        if (questionsList[position].type == "numeric") {


            // Requires numericAnswer to be non-null for numeric questions. The navigation handlers
            // set it before calling store.
            if (!questionsList[position].numericAnswer!!.isBlank()) {
                val list = arrayListOf<Int>()
                list.add(-1)
                attemptData.options = list
            } else {
                val list = arrayListOf<Long>()

                attemptData.options = list
            }


        } else {
            attemptData.options = questionsList[position].selectedOptIds
        }



        attemptData.numericAnswer = questionsList[position].numericAnswer

        val attemptDataList = arrayListOf<AttemptData>()
        attemptDataList.add(attemptData)
        reqQuizAttempt.attemptData = attemptDataList
        quizViewModel.attemptQuiz(reqQuizAttempt, quizConclusionTypes, currentPosition, "SaaS")

    }

    /**
     * Launched on the main dispatcher, so it runs after sortData has returned, once the first
     * question and the navigation sheet exist. Any question holding selections or a non-blank
     * numeric answer becomes state 1. Limits are not consulted here.
     */
    fun setQuestionStateAfterResume(list: ArrayList<QuestionData>) {
        CoroutineScope(Dispatchers.Main).launch {
            // Mark questions answered in an earlier session as answered
            for (i in 0 until list.size) {
                if (!list[i].selectedOptIds.isNullOrEmpty() || !list[i].numericAnswer.isNullOrBlank()) {
                    setState(i, 1)
                }
            }
        }


    }

    /**
     * Shows the question at position and restarts the time measured for it. Callers set
     * currentPosition to position first, and the Next label and setOptionsRv rely on that.
     */
    fun previewData(position: Int) {
        startTym = System.currentTimeMillis()
        selectedOptIds.clear()
        findViewById<MaterialTextView>(ViewIds.tvQuestionPosition).text =
            "Question ${position + 1}"
        // Passage questions are labelled PASSAGE whatever their own type. Other questions show
        // their type in upper case.
        if (!questionsList[position].passageBody!!.isBlank()) {
            findViewById<MaterialTextView>(ViewIds.tvQueType).text =
                "PASSAGE"

        } else {
            findViewById<MaterialTextView>(ViewIds.tvQueType).text =
                questionsList[position].type?.toUpperCase(Locale.ROOT)

        }
        // Non-LaTeX bodies are rendered as HTML in the WebView, and LaTeX bodies in the MathView.
        // Only one of the two is visible at a time.
        if (!questionsList[position].isLatex) {
            findViewById<WebView>(ViewIds.wbQuizQuestion).loadDataWithBaseURL(
                null,

                utils.getHtmlString(questionsList[position].body!!),
                "text/html",
                null,
                null
            )

            findViewById<WebView>(ViewIds.wbQuizQuestion).visibility = View.VISIBLE
            findViewById<MathView>(ViewIds.mvQuizQuestion).visibility = View.GONE


        } else {
            findViewById<MathView>(ViewIds.mvQuizQuestion).setDisplayText(questionsList[position].body!!)

            findViewById<WebView>(ViewIds.wbQuizQuestion).visibility = View.GONE
            findViewById<MathView>(ViewIds.mvQuizQuestion).visibility = View.VISIBLE

        }
        // The passage text appears in its own WebView, together with its placeholder label, only
        // for passage questions.
        if (!questionsList[position].passageBody!!.isBlank()) {
            findViewById<WebView>(ViewIds.wbPassageQuestion).loadDataWithBaseURL(
                null,

                utils.getHtmlString(questionsList[position].passageBody!!),
                "text/html",
                null,
                null
            )
            findViewById<WebView>(ViewIds.wbPassageQuestion).visibility = View.VISIBLE
            findViewById<MaterialTextView>(ViewIds.tvQuePlaceholder).visibility = View.VISIBLE
        } else {
            findViewById<WebView>(ViewIds.wbPassageQuestion).visibility = View.GONE
            findViewById<MaterialTextView>(ViewIds.tvQuePlaceholder).visibility = View.GONE

        }


        // The last position shows Finish, and the Next handler then sends a FINISH record instead
        // of moving.
        if (currentPosition < questionsList.size - 1) {
            findViewById<MaterialTextView>(ViewIds.tvNext).text = "Save & Next"
        } else {
            findViewById<MaterialTextView>(ViewIds.tvNext).text = "Finish"

        }
        // Numeric questions show the input pre-filled with the saved text. Other questions rebuild
        // the options list from the saved selections.
        if (questionsList[position].type == "numeric") {
            findViewById<EditText>(ViewIds.user_answer).visibility = View.VISIBLE
            findViewById<RecyclerView>(ViewIds.rvQuizOptions).visibility = View.GONE
            findViewById<MaterialTextView>(ViewIds.tvOptionHeader).text = "Your answer"


            findViewById<EditText>(ViewIds.user_answer).setText(questionsList[position].numericAnswer)
        } else {

            findViewById<EditText>(ViewIds.user_answer).visibility = View.GONE
            findViewById<RecyclerView>(ViewIds.rvQuizOptions).visibility = View.VISIBLE
            findViewById<MaterialTextView>(ViewIds.tvOptionHeader).text =
                "Choose the right option(s)"


            setOptionsRv(
                questionsList.get(position).options,
                questionsList[position].type!!,
                questionsList[position].isLatex
            )
        }

        // The listener is rebound on every call, so it captures the position now shown and opens
        // that body in the zoom screen.
        findViewById<ImageView>(ViewIds.imgQueExpand).setOnClickListener {

            val intent = Intent(this, ZoomWebViewActivity::class.java)

            intent.putExtra("web view zoom", questionsList[position].body!!)
            intent.putExtra("isLatex", questionsList[position].isLatex)
            startActivity(intent)

        }


    }

    /**
     * Keeps offlineIndexList equal to the set of positions whose state is 2. Entering 2 adds the
     * position once, and any other state removes it. For example, position 3 set to 2 is added; a
     * later successful save setting 1 removes it.
     */
    fun setState(pos: Int, state: Int) {

        answeredQuestionsMap[pos] = state

        if (offlineIndexList.contains(pos)) {
            if (state != 2) {
                offlineIndexList.remove(pos)
            }

        } else {
            if (state == 2) {
                offlineIndexList.add(pos)
            }
        }
    }


    /**
     * Shows the options of the current question with its saved selections ticked. Saved ids may be
     * Double or Long; a Double such as 12.0 is rounded to 12 so the adapter compares Long values.
     */
    fun setOptionsRv(
        list: List<OptionsItem>?,
        type: String,
        isLatex: Boolean
    ) {

        findViewById<RecyclerView>(ViewIds.rvQuizOptions).layoutManager = LinearLayoutManager(this)
        val selectedOptList = arrayListOf<Long>()
        if (questionsList[currentPosition].selectedOptIds!!.isNotEmpty()) {
            for (i in 0 until questionsList[currentPosition].selectedOptIds!!.size) {
                if (questionsList[currentPosition].selectedOptIds!![i] is Double) {
                    selectedOptList.add(
                        (questionsList[currentPosition].selectedOptIds!![i] as Double)
                            .roundToLong()
                    )

                } else {
                    selectedOptList.add(
                        questionsList[currentPosition].selectedOptIds!![i] as Long
                    )
                }
            }


        }
        findViewById<RecyclerView>(ViewIds.rvQuizOptions).adapter = QuizOptionsAdapter(
            this,
            list,
            isLatex,
            type,
            selectedOptList,
            object : QuizOptionSelectListener {
                // The adapter's list is copied before the question's selection is replaced with
                // it.
                override fun click(position: Int, selectedOptionsList: java.util.ArrayList<Long>) {
                    val optionsList = arrayListOf<Long>()
                    optionsList.addAll(selectedOptionsList)
                    addOptionToList(optionsList)
                }
            }
        )
    }

    /**
     * Replaces the current question's selection in place. selectedOptIds must be non-null.
     */
    fun addOptionToList(selectedOptionsList: java.util.ArrayList<Long>) {


        questionsList[currentPosition].selectedOptIds!!.clear()
        questionsList[currentPosition].selectedOptIds?.addAll(selectedOptionsList)


    }


    /**
     * Counts down from duration seconds, ticking every second. At zero it sends the current answer
     * as a TIMEOUT record, and the success observer then calls finishQuiz.
     */
    fun startQuizTimer() {
        val timer = object : CountDownTimer(TimeUnit.SECONDS.toMillis(duration), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                millisec = millisUntilFinished
                // Seconds left over after whole minutes. For 125 000 ms this is 125 − 120 = 5,
                // shown as "2 min:5 sec".
                val SS = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES
                    .toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))


                findViewById<MaterialTextView>(ViewIds.tvTimer).text = java.lang.String.format(
                    "%d min:%d sec",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                    SS
                )

                // If time is less than 5 minutes
                if (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) < 5) {
                    // The colour is set once when fewer than five whole minutes remain, for
                    // example at 4 min 59 sec.
                    if (!timeBelow5) {
                        findViewById<MaterialTextView>(ViewIds.tvTimer).setTextColor(
                            ContextCompat.getColor(this@QuizActivity, R.color.incorrect_color)
                        )

                        timeBelow5 = true
                    }

                }


            }

            override fun onFinish() {
                store(currentPosition, QuizConclusionTypes.TIMEOUT)
            }
        }
        timer.start()
        // Kept so that onDestroy can cancel it and stop onFinish from sending a record after the
        // screen is gone.
        this.countDownTimer = timer
        findViewById<MaterialTextView>(ViewIds.tvSubmit).setOnClickListener {
            store(currentPosition, QuizConclusionTypes.FINISH)
        }
    }

    /**
     * Yes closes the screen without sending a finish request. No only closes the dialog.
     */
    private fun showYesNoDialog() {
        val listener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    dialog.dismiss()
                    finish()
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    dialog.dismiss()
                }
            }
        }
        AlertDialog.Builder(this)
            .setMessage("Your progress will be lost if you quit now. Do you still want to quit this quiz?")
            .setPositiveButton("Yes", listener)
            .setNegativeButton("No", listener)
            .show()
    }


    /**
     * Blocking dialog whose button text picks the action: Okay closes it, FINISH retries the
     * timed-out finish, Retry resends the TIMEOUT record, and Submit opens the analysis screen.
     * Any other text leaves the button without effect. The dialog is not shown while the activity
     * is finishing.
     */
    fun quizTimeOver(title: String, buttonText: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_quiz_submit)
        dialog.findViewById<View>(R.id.dialog_timeout_quiz_btn_submit).setOnClickListener {
            when (buttonText) {
                "Okay" -> {
                    dialog.dismiss()

                }
                "FINISH" -> {
                    // FINISH and Retry leave this dialog open while the request runs. The
                    // observers follow up with navigation or another dialog.
                    finishQuiz(QuizConclusionTypes.TIMEOUT)
                }
                "Retry" -> {
                    store(currentPosition, QuizConclusionTypes.TIMEOUT)
                }
                "Submit" -> {

                    val intent = Intent(this, QuizAnalysisActivity::class.java)
                    intent.putExtra("attemptId", attemptId)
                    intent.putExtra("quizName", quizName)
                    intent.putExtra("quizId", quizId)
                    startActivity(intent)
                    finish()
                    dialog.dismiss()
                }
            }
        }

        dialog.findViewById<MaterialTextView>(R.id.tv_dialog_quiz_timeout).text = title
        dialog.findViewById<MaterialTextView>(R.id.dialog_timeout_quiz_btn_submit).text = buttonText
        dialog.setCancelable(false)
        if (!this.isFinishing) {
            dialog.setCancelable(false)

            dialog.show()
        }
    }

    /**
     * Back never leaves directly; the user must confirm in showYesNoDialog.
     */
    override fun onBackPressed() {
        showYesNoDialog()
    }

    /** Records another answered question of an already counted passage under the passage's id. */
    private fun trackPassageQuestion(limit: Limit, id: Long, position: Int) {
        // Adds the part only if the passage already has a list in passagesMap. It touches neither
        // answerList nor the cap.
        val passageList = limit.passagesMap!![id]
        if (passageList != null && !passageList.contains(questionsList[position].questionId!!)) {
            passageList.add(questionsList[position].questionId!!)
        }
    }

    override fun onDestroy() {
        // The guard covers a screen destroyed before startQuizTimer assigned the timer.
        if (::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }
        super.onDestroy()
    }


    /**
     * Called by Previous and Next so the keyboard from the numeric input does not stay open over
     * the next question.
     */
    protected fun hideKeyboard(view: View) {
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Error dialog that only the close button dismisses. It is not shown while the activity is
     * finishing.
     */
    fun showMessageDialog(error: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.error_dialog_layout)
        dialog.findViewById<MaterialTextView>(R.id.tvErrorDetail).text = error
        dialog.findViewById<View>(R.id.tvErrorClose).setOnClickListener {
            dialog.dismiss()

        }
        dialog.setCancelable(false)
        if (!this.isFinishing) {
            dialog.show()
        }
    }
}
