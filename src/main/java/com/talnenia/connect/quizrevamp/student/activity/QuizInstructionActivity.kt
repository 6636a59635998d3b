/*
 * Shows a quiz's instructions, duration and marking scheme, then starts an attempt and hands off
 * to QuizActivity. onCreate reads the quiz id, and for non-marketplace launches the batch id, from
 * the intent. It requests the quiz and registers QuizViewModel observers that drive every later
 * step. Pressing start with the checkbox ticked asks for attempt status; a finished attempt, a 404
 * status failure or a Yes/new-attempt dialog choice re-requests the quiz, and a reply flagged next
 * calls beginAttempt, whose success opens QuizActivity and closes this screen.
 */
package com.talnenia.connect.quizrevamp.student.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.google.android.material.textview.MaterialTextView
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.quizrevamp.model.create.Limit
import com.talnenia.connect.quizrevamp.model.settings.RespMarkingScheme
import com.talnenia.connect.quizrevamp.model.student.Attempt
import com.talnenia.connect.quizrevamp.model.student.ReqQuizAttempt
import com.talnenia.connect.quizrevamp.utils.QuizConclusionTypes
import com.talnenia.connect.quizrevamp.viewmodel.QuizViewModel
import com.talnenia.connect.utils.Utils
import java.io.Serializable
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.koin.android.ext.android.inject

class QuizInstructionActivity : AppCompatActivity() {

    var batchId = ""
    /**
     * Both onCreate branches overwrite this with the quiz_id extra, which falls back to 0 when
     * absent.
     */
    var quizId = 71L
    var quizName = ""
    private val quizViewModel: QuizViewModel by inject()
    var isMarketplace: Boolean = false
    /**
     * Keyed by 0L for quiz-wide limits or by section id, each value maps "none" or a question type
     * name to a Limit; e.g. SectionWise limits 3 and 4 for sections 5 and 9 give {5: {"none":
     * 3/0}, 9: {"none": 4/0}}.
     */
    var limitMap: HashMap<Long, Any> = HashMap<Long, Any>()
    /**
     * Seconds, as converted with TimeUnit.SECONDS when displayed.
     */
    var duration = 0L
    var allowShuffle = false
    /**
     * Set only by the dialog buttons and copied into the start request by beginAttempt.
     */
    var isAttemptResumed = false

    private val utils: Utils by inject()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz_instruction)

        findViewById<TextView>(ViewIds.tvHeading).text =
            "Instructions"
        //back button action to close on click
        findViewById<ImageView>(ViewIds.bt_back).setOnClickListener {
            super.onBackPressed()
        }
        // The flag arrives as a Serializable and is cast; when it is absent the launch counts as
        // non-marketplace.
        if (intent.getSerializableExtra("IS_MARKET_PLACE_CALL") != null) {
            isMarketplace = intent.getSerializableExtra("IS_MARKET_PLACE_CALL") as Boolean
        }
        if (!isMarketplace) {
            quizId = intent.getLongExtra("quiz_id", 0)
            // The !! makes a non-marketplace launch without a batchID extra throw.
            batchId = intent.getStringExtra("batchID")!!
        } else {
            quizId = intent.getLongExtra("quiz_id", 0)
            // Marketplace attempts are sent with an empty batch id.
            batchId = ""
        }
        // The first request passes false as the third argument; every re-request triggered later
        // passes true.
        quizViewModel.fetchQuizQuestions(quizId, true, false, true)

        quizViewModel.quizError().observe(this) {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
        // Runs after beginAttempt's request succeeds: logs a segment event, then forwards the
        // attempt to QuizActivity.
        quizViewModel.respQuizAttemptSuccess().observe(this) {
            val payload = HashMap<String, String>()
            payload["org_id"] = Prefs.getString("my_organization", "")
            payload["quiz_id"] = quizId.toString()
            utils.sendDataToSegment(payload ,"Student Start Quiz after viewing instructions",this)
            Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
            val intent = Intent(this, QuizActivity::class.java)
            // The !! throws if the reply carries no attempt id.
            intent.putExtra("attemptId", it.data?.id!!)
            intent.putExtra("quiz_id", quizId)
            intent.putExtra("limit_map", limitMap as Serializable)
            // The timer value comes from the reply's remaining time, not from the duration field
            // read off the quiz.
            intent.putExtra("duration", it.data?.remainingTime as Serializable)
            intent.putExtra("allowShuffle", allowShuffle)
            intent.putExtra("quiz_name", quizName)
            startActivity(intent)
            // Closing here means back navigation from QuizActivity does not return to the
            // instructions.
            finish()

        }
        // Any attempt failure shows the same exhausted-attempts message, whatever the reply held.
        quizViewModel.quizAttemptFailure().observe(this) {
            Toast.makeText(this, "Your attempts have exhausted", Toast.LENGTH_SHORT)
                .show()
        }

        quizViewModel.respAttemptStatusFail().observe(this) {
            // Only a 404 status re-requests the quiz; other codes are ignored.
            if (it == 404) {
                quizViewModel.fetchQuizQuestions(quizId, true, true, true)
            }
        }
        quizViewModel.respAttemptStatusSuccess().observe(this) {
            // A finished previous attempt re-requests the quiz with no dialog and leaves
            // isAttemptResumed unchanged.
            if (it.data?.finished!!) {
                quizViewModel. fetchQuizQuestions(quizId, true, true, true)
            } else {
                if (it.data!!.resumable!!) {
                    setDialogBox("Resume attempt from where you left.", "Yes", "Start New Attempt")
                } else {
                    // Here the positive label is "ok", which setDialogBox treats as a plain
                    // dismiss, so only the new-attempt button moves on.
                    setDialogBox(
                        "Your previous attempt was incomplete, please contact your admin to resume.",
                        "ok", "Start New attempt"
                    )
                }
            }
        }

        // Handles both the first response and re-requests; the next flag decides whether the
        // marking scheme is shown or an attempt begins.
        quizViewModel.respQuizQuestionSuccess().observe(this) {

            var instruction = ""
            if (it.data!!.name != null) {
                quizName = it.data!!.name!!
            }
            // Only the first instruction entry is shown, and both branches append the connectivity
            // note as HTML.
            if (it.data!!.instructions!!.isNotEmpty()) {
                instruction = it.data!!.instructions!![0]
                findViewById<MaterialTextView>(ViewIds.tvQuizInstructionsTitle).visibility = View.VISIBLE
                findViewById<WebView>(ViewIds.wbQuizInstructions).loadDataWithBaseURL(null, "$instruction\n<p>Please ensure to have proper internet connection while attempting the quiz</p>", "text/html", null, null)
            } else {
                findViewById<WebView>(ViewIds.wbQuizInstructions).loadDataWithBaseURL(null, "\n<p>Please ensure to have proper internet connection while attempting the quiz</p>", "text/html", null, null)
                findViewById<MaterialTextView>(ViewIds.tvQuizInstructionsTitle).visibility = View.VISIBLE
            }

            //Setting duration
            if (it.data!!.duration != null) {
                duration = it.data!!.duration!!
                // Minutes are truncated: 5400 seconds shows "90 mins", 90 seconds shows "1 mins".
                findViewById<MaterialTextView>(ViewIds.tvDuration).text = "${TimeUnit.SECONDS.toMinutes(duration)} mins"
            }

            //Setting marking scheme
            if (it.data?.settings != null) {
                // The scheme is read from data, not from settings, and is shown only on a response
                // without next.
                if (it.data!!.markingScheme != null && !it.next) {
                    showMarkingScheme(it.data!!.markingScheme!!)
                }

                allowShuffle = it.data!!.settings!!.allowShuffle!!
                val limitSettings = it.data?.settings?.limitSettings

                // An unrecognised type leaves limitMap untouched; entries are put without
                // clearing, so a repeated response overwrites the same keys.
                if (limitSettings != null) {
                    when (limitSettings.type) {
                        "TotalQuestionWise" -> {
                            // A single quiz-wide cap stored under key 0L and sub-key "none", e.g.
                            // 10 gives {0: {"none": 10/0}}.
                            val detailsMap = HashMap<String, Limit>()
                            val details = Limit()
                            details.totalLimit = limitSettings.totalQuestionWise
                            details.currentCount = 0
                            detailsMap["none"] = details
                            limitMap[0L] = detailsMap
                        }
                        "SectionWise" -> {
                            // One "none" entry per section, keyed by section id.
                            limitSettings.sectionWise!!.let { sectionLimits ->
                                for (i in sectionLimits.indices) {
                                    val detailsMap = HashMap<String, Limit>()
                                    val details = Limit()
                                    details.totalLimit = sectionLimits[i]?.sectionLimit
                                    details.currentCount = 0
                                    detailsMap["none"] = details
                                    limitMap[sectionLimits[i]!!.sectionId!!] = detailsMap
                                }
                            }
                        }
                        "SectionQTypeWise" -> {
                            // One entry per question type inside each section, e.g. section 5
                            // allowing 2 "mcq" gives {5: {"mcq": 2/0}}.
                            limitSettings.sectionQTypeWise!!.let { sectionTypeLimits ->
                                for (i in sectionTypeLimits.indices) {
                                    val detailsMap = HashMap<String, Limit>()
                                    for (j in sectionTypeLimits[i]?.questionTypeLimit?.indices!!) {
                                        val details = Limit()
                                        details.totalLimit = sectionTypeLimits[i]?.questionTypeLimit?.get(j)?.count
                                        details.currentCount = 0
                                        detailsMap[sectionTypeLimits[i]?.questionTypeLimit?.get(j)?.name!!] = details
                                    }
                                    limitMap[sectionTypeLimits[i]?.sectionId!!] = detailsMap
                                }
                            }
                        }
                        "QuestionTypeWise" -> {
                            // Per-type caps for the whole quiz collected into one map under key
                            // 0L.
                            limitSettings.questionTypeWise!!.let { typeLimits ->
                                val detailsMap = HashMap<String, Limit>()
                                for (i in typeLimits.indices) {
                                    val details = Limit()
                                    details.totalLimit = typeLimits[i]?.count
                                    details.currentCount = 0
                                    detailsMap[typeLimits[i]?.name!!] = details
                                }
                                limitMap[0L] = detailsMap
                            }
                        }
                    }
                }
            }
            // On a re-request response flagged next, the attempt starts right away.
            if (it.next) {
                beginAttempt()
            }
        }
        findViewById<MaterialButton>(ViewIds.btStartQuiz).setOnClickListener {
            // Attempt status is requested only once the terms checkbox is ticked.
            if (findViewById<CheckBox>(ViewIds.cbTermsAndConditions).isChecked) {
                quizViewModel.getAttemptStatus(quizId)
            } else {
                Toast.makeText(this, "Please accept terms and condition", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Non-cancelable, so the user must choose a button; the positive button acts only when
     * labelled "Yes", any other label just dismisses.
     */
    fun setDialogBox(content: String, button_one: String, button_two: String) {
        val builder = AlertDialog.Builder(this, R.style.AlertDialog)
        builder.setMessage(content)
            .setCancelable(false)
            .setPositiveButton(button_one)
            { _, _ ->
                when (button_one) {
                    "Yes" -> {
                        // Marks the attempt as resumed before re-requesting, so the following
                        // beginAttempt sends true.
                        isAttemptResumed = true
                        quizViewModel.fetchQuizQuestions(quizId, true, true, true)
                    }
                }
            }
            .setNegativeButton(button_two) { _, _ ->
                isAttemptResumed = false
                // Chooses a fresh attempt, so the start request sends attemptResumed false.
                quizViewModel.fetchQuizQuestions(quizId, true, true, true)
            }
        val alert = builder.create()
        alert.show()

    }

    /**
     * Builds one line per marking entry and shows them all in tvMarkingScheme.
     */
    fun showMarkingScheme(markingScheme: RespMarkingScheme) {
        var markingSchema = ""
        markingScheme.markingScheme?.forEach {
            // Matching is on the lower-cased type, so "MCQ" and "mcq" both take the first branch;
            // a null entry or type throws.
            when (it!!.questionType!!.lowercase(Locale.ROOT)) {
                "mcq" -> {
                    // Only MCQ lines list partial marks; each value passes through
                    // returnNonZeroDecimalValue as text.
                    markingSchema += "\n" + it.questionType!!.uppercase(Locale.ROOT) + ": +" + utils.returnNonZeroDecimalValue("${it.positive}") + " marks, " + utils.returnNonZeroDecimalValue("${it.negative}") + " negative marks, " + utils.returnNonZeroDecimalValue("${it.partial}") + " partial marks"
                }
                "scq" -> {
                    markingSchema += "\n" + it.questionType!!.uppercase(Locale.ROOT) + ": +" + utils.returnNonZeroDecimalValue("${it.positive}") + " marks, " + utils.returnNonZeroDecimalValue("${it.negative}") + " negative marks "
                }
                else -> {
                    // Other types use the same format as SCQ, labelled with their upper-cased type
                    // name.
                    markingSchema += "\n" + it.questionType!!.uppercase(Locale.ROOT) + ": +" + utils.returnNonZeroDecimalValue("${it.positive}") + " marks, " + utils.returnNonZeroDecimalValue("${it.negative}") + " negative marks "
                }
            }
        }
        // Each line starts with a newline, so the shown text begins with a line break.
        findViewById<MaterialTextView>(ViewIds.tvMarkingScheme).text = markingSchema
    }

    /**
     * Sends a start request built from the current fields, so isAttemptResumed must be set before
     * the re-request that leads here.
     */
    fun beginAttempt() {
        val reqQuizAttempt = ReqQuizAttempt()
        reqQuizAttempt.action = "start"
        val attempt = Attempt()
        // Falls back to an empty user id when none is stored.
        attempt.userId = Prefs.getString("user_id", "")
        attempt.quizId = quizId
        attempt.batchId = batchId
        attempt.attemptResumed = isAttemptResumed
        reqQuizAttempt.attempt = attempt
        // The last argument labels the request as marketplace or SaaS, following the launch flag.
        if (isMarketplace){
            quizViewModel.attemptQuiz(reqQuizAttempt, QuizConclusionTypes.BEGIN , -1,"marketplace")
        }else {
            quizViewModel.attemptQuiz(reqQuizAttempt, QuizConclusionTypes.BEGIN, -1,"SaaS")
        }
    }
}
