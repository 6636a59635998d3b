/*
 * Checks that the quiz's answer limit stops a second answer, using the quiz instructions and quiz
 * screens in Robolectric against the in-process Backend. Setup signs in as the student and stores
 * the current batch, and teardown stops the backend. The test first writes a one-question limit
 * into the seeded quiz-101 in the backend store, before either activity is built. It then starts
 * the quiz from the instructions screen and answers two questions. Last, it reads the refusal
 * dialog and the attempt the backend stored.
 */
package com.talnenia.connect.quizrevamp.student

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.quizrevamp.student.activity.QuizActivity
import com.talnenia.connect.quizrevamp.student.activity.QuizInstructionActivity
import com.talnenia.connect.row
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.Backend

/**
 * The quiz's answer limit: a quiz whose settings allow one answered question refuses an answer to a second one with
 * the "Max limit reached" dialog, and the refused question is stored unanswered.
 */
@RunWith(RobolectricTestRunner::class)
class QuizAnswerLimitTest {
    /**
     * Returned by the student sign-in and stopped after every test.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
        // The same batch id that the instructions intent passes as batchID.
        Prefs.putString("current_batch_id", "batch-1")
    }

    @After
    fun stop() {
        backend.stop()
    }

    @Test
    fun aSecondAnswerOverTheLimitIsRefused() {
        // quiz-101 gets limitSettings of type TotalQuestionWise with totalQuestionWise 1, which
        // allows one answered question.
        val quiz = backend.store.first("adminQuizzes", "_id", "quiz-101")
        val limit = JsonObject()
        limit.addProperty("type", "TotalQuestionWise")
        limit.addProperty("totalQuestionWise", 1)
        quiz.getAsJsonObject("settings").add("limitSettings", limit)

        // The duration extra is in seconds: 1800 / 60 gives the "30 mins" awaited below.
        val instructions = Robolectric.buildActivity(QuizInstructionActivity::class.java,
            Intent().putExtra("quiz_id", 101L).putExtra("instructions", "").putExtra("duration", 1800L)
                .putExtra("batchID", "batch-1").putExtra("quiz_name", "Motion Basics")).setup().get()
        // The duration text shows that the screen has bound its extras, so its views are ready to
        // use.
        waitUntil("the instructions") { instructions.findViewById<TextView>(ViewIds.tvDuration).text == "30 mins" }
        // The terms box must be ticked before the start click, or the quiz is not launched.
        instructions.findViewById<CheckBox>(ViewIds.cbTermsAndConditions).isChecked = true
        instructions.findViewById<View>(ViewIds.btStartQuiz).performClick()
        // Peeking leaves the started intent in the queue, so the next line can still take it.
        waitUntil("the quiz") { shadowOf(instructions).peekNextStartedActivity() != null }

        // Takes the intent the instructions screen started and builds the quiz screen from it, so
        // the quiz gets the extras that screen passed on.
        val screen = Robolectric.buildActivity(QuizActivity::class.java, shadowOf(instructions).nextStartedActivity).setup().get()
        val options = screen.findViewById<RecyclerView>(ViewIds.rvQuizOptions)
        // Waits for both the position label and the adapter, because row(0) below needs an adapter
        // with bound rows.
        waitUntil("the first question") { screen.findViewById<TextView>(ViewIds.tvQuestionPosition).text == "Question 1" && options.adapter != null }
        // One answer on question 1 is within the limit of 1.
        options.row(0).findViewById<View>(ViewIds.option_web).performClick()
        screen.findViewById<View>(ViewIds.tvNext).performClick()
        // Runs the pending main-thread work so the second question's options are bound before row
        // 0 is read again.
        shadowOf(Looper.getMainLooper()).idle()
        options.row(0).findViewById<View>(ViewIds.option_web).performClick()
        screen.findViewById<View>(ViewIds.tvNext).performClick()

        // An answer to a second question would make 2 answered, over the limit of 1, so the latest
        // dialog should be the refusal.
        val refusal = ShadowDialog.getLatestDialog() as Dialog
        assertEquals("Max limit reached", refusal.findViewById<TextView>(ViewIds.tv_dialog_quiz_timeout).text.toString())
        // The submit button closes the dialog, and the attempt is then stored with both questions.
        refusal.findViewById<View>(ViewIds.dialog_timeout_quiz_btn_submit).performClick()
        assertEquals(false, refusal.isShowing)
        // Polls the store until a quiz-101 attempt holds two answer entries, one for each question
        // shown.
        waitUntil("the stored answers") {
            backend.store.all("quizAttempts").any { it.get("quizId").asString == "quiz-101" && it.getAsJsonObject("answers").size() == 2 }
        }
        val answers = backend.store.all("quizAttempts").single { it.get("quizId").asString == "quiz-101" }.getAsJsonObject("answers")
        // Counts each answer's selected options, taking a missing array as 0: question 1 keeps 1
        // option and the refused question 2 has 0, in insertion order.
        assertEquals(listOf(1, 0), answers.entrySet().map { (_, a) -> a.asJsonObject.getAsJsonArray("options")?.size() ?: 0 })
    }
}
