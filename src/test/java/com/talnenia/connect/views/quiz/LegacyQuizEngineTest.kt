package com.talnenia.connect.views.quiz

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.row
import com.talnenia.connect.ui.parent.analysis.QuizAnalysisActivity
import com.talnenia.connect.ui.parent.instructions.InstructionsActivity
import com.talnenia.connect.views.flagquestion.FlagQuestionDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.Backend
import java.time.Duration

/**
 * Jobs 25-26: the legacy quiz engine as the question of the day starts it (instructions -> terms -> attempt ->
 * views.quiz.QuizActivity): a single-choice, a multiple-choice and a numeric answer, finish, and the server's score of
 * the stored answers; the per-subject answer limit that the instructions forward; the timer running out; and the
 * older engine (MainQuizActivity with a fragment per question type) that the instructions open for an "isold" quiz, and
 * (job 49) flagging its current question as wrong.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyQuizEngineTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun chooseOption(quiz: QuizActivity, row: Int) {
        val options = quiz.findViewById<RecyclerView>(ViewIds.rvOptions)
        options.row(row).performClick()
        idle()
    }

    private fun open(intent: Intent): QuizActivity {
        val quiz = Robolectric.buildActivity(QuizActivity::class.java, intent).setup().get()
        waitUntil("the first question") { quiz.findViewById<TextView>(ViewIds.tvType).text == "SCQ" }
        return quiz
    }

    private fun startAttempt(old: Boolean): Intent {
        val instructions = Robolectric.buildActivity(InstructionsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), InstructionsActivity::class.java).putExtra("startedby", "qod")
                .putExtra("quiz_id", "quiz-daily-1").putExtra("duration", 10L).putExtra("isold", old)).setup().get()
        instructions.findViewById<View>(ViewIds.takeExamRipple).performClick()
        idle()
        assertEquals(null, shadowOf(instructions).peekNextStartedActivity())
        instructions.findViewById<CheckBox>(ViewIds.cb).isChecked = true
        instructions.findViewById<View>(ViewIds.takeExamRipple).performClick()
        waitUntil("the quiz screen") { shadowOf(instructions).peekNextStartedActivity() != null }
        val attempt = backend.store.all("legacyAttempts").single()
        assertEquals(attempt.get("_id").asString, Prefs.getString("attempt_id", ""))
        return shadowOf(instructions).nextStartedActivity
    }

    private fun quizIntent(limit: HashMap<String, Any>): Intent {
        Prefs.putString("attempt_id", "attempt-limit")
        Prefs.putString("current_quiz_id", "quiz-daily-1")
        return Intent(RuntimeEnvironment.getApplication(), QuizActivity::class.java)
            .putExtra("quiz_id", "quiz-daily-1").putExtra("duration", 1L)
            .putExtra("quizcountmap", limit).putExtra("quizsubjectlist", arrayListOf("subject-physics"))
    }

    @Test
    fun questionOfTheDayIsAnsweredFinishedAndScored() {
        val quiz = open(startAttempt(false))
        chooseOption(quiz, 0) // newton
        quiz.findViewById<View>(ViewIds.tvQueNext).performClick()
        assertEquals("MCQ", quiz.findViewById<TextView>(ViewIds.tvType).text)
        chooseOption(quiz, 0) // velocity
        chooseOption(quiz, 2) // force
        quiz.findViewById<View>(ViewIds.tvQueNext).performClick()
        assertEquals("Finish", quiz.findViewById<TextView>(ViewIds.tvQueNext).text)
        quiz.findViewById<EditText>(ViewIds.user_answer).setText("20")
        quiz.findViewById<View>(ViewIds.tvQueNext).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the analysis") { shadowOf(quiz).peekNextStartedActivity() != null }

        assertEquals(QuizAnalysisActivity::class.java.name, shadowOf(quiz).nextStartedActivity.component!!.className)
        val result = backend.store.all("legacyQuizResults").single()
        assertEquals(3, result.get("answered").asInt)
        assertEquals(3, result.get("correct").asInt)
    }

    @Test
    fun anAnswerOverTheSubjectLimitIsRefused() {
        val quiz = open(quizIntent(hashMapOf("subject-physics" to 1)))
        chooseOption(quiz, 0)
        quiz.findViewById<View>(ViewIds.tvQueNext).performClick()
        chooseOption(quiz, 1)
        val refusal = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(refusal.findViewById<TextView>(android.R.id.message)!!.text.startsWith("You can only attempt 1  questions"))
        waitUntil("the first answer") { backend.store.all("legacyQuizAnswers").isNotEmpty() }
        val stored = backend.store.all("legacyQuizAnswers").single()
        assertEquals("lq-1", stored.get("questionId").asString)
    }

    @Test
    fun whenTheTimeRunsOutTheQuizIsSubmitted() {
        val quiz = open(quizIntent(hashMapOf("subject-physics" to -1)))
        chooseOption(quiz, 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        val timeout = ShadowDialog.getLatestDialog() as Dialog
        timeout.findViewById<View>(ViewIds.dialog_timeout_quiz_btn_submit).performClick()
        waitUntil("the analysis") { shadowOf(quiz).peekNextStartedActivity() != null }
        val result = backend.store.all("legacyQuizResults").single()
        assertEquals("attempt-limit", result.get("attemptId").asString)
        assertEquals(1, result.get("correct").asInt)
    }

    @Test
    fun theOlderEngineTakesEachTypeInItsOwnFragment() {
        val quiz = Robolectric.buildActivity(MainQuizActivity::class.java, startAttempt(true)).setup().get()
        fun <T> page(cls: Class<T>): T {
            waitUntil(cls.simpleName) { quiz.supportFragmentManager.fragments.any { cls.isInstance(it) } }
            return cls.cast(quiz.supportFragmentManager.fragments.single { cls.isInstance(it) })
        }
        page(QuizScqFragment::class.java).requireView().findViewById<View>(ViewIds.option1_web).performClick() // newton
        quiz.findViewById<View>(ViewIds.que_next).performClick()
        val mcq = page(QuizMcqFragment::class.java).requireView()
        mcq.findViewById<View>(ViewIds.option1_web).performClick() // velocity
        mcq.findViewById<View>(ViewIds.option3_web).performClick() // force
        quiz.findViewById<View>(ViewIds.que_next).performClick()
        page(QuizNumeralsFragment::class.java).requireView().findViewById<EditText>(ViewIds.etNumeralAnswer).setText("20")
        quiz.findViewById<View>(ViewIds.tvFinish).performClick()
        idle()
        // The screen pings an outside host to tell online from offline; either way its dialog can finish the quiz.
        val finish = ShadowDialog.getLatestDialog() as AlertDialog
        val offline = finish.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Your device is not connected")
        finish.getButton(if (offline) DialogInterface.BUTTON_NEGATIVE else DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the analysis") { shadowOf(quiz).peekNextStartedActivity() != null }

        assertEquals(QuizAnalysisActivity::class.java.name, shadowOf(quiz).nextStartedActivity.component!!.className)
        val result = backend.store.all("legacyQuizResults").single()
        assertEquals(3, result.get("answered").asInt)
        assertEquals(3, result.get("correct").asInt)
    }

    @Test
    fun theOlderEngineFlagsTheQuestionOnScreen() {
        val quiz = Robolectric.buildActivity(MainQuizActivity::class.java, startAttempt(true)).setup().get()
        waitUntil("the first question") { quiz.supportFragmentManager.fragments.any { it is QuizScqFragment } }
        quiz.findViewById<View>(ViewIds.imgFlag).performClick()
        idle()
        val flag = quiz.supportFragmentManager.findFragmentByTag("flag question") as FlagQuestionDialog
        flag.requireView().findViewById<EditText>(ViewIds.etFeedback).setText("Two options are right")
        flag.requireView().findViewById<SwitchCompat>(ViewIds.swThree).isChecked = true
        flag.requireView().findViewById<View>(ViewIds.btSubmit).performClick()
        waitUntil("the flag's answer") { !flag.isAdded }

        assertEquals("flag question successfully", ShadowToast.getTextOfLatestToast())
        val stored = backend.store.all("questionFlags").single()
        assertEquals("lq-1", stored.get("flagableId").asString)
        assertEquals("SCQ", stored.get("flagableType").asString)
        assertEquals("Two options are right  Subject is incorrect:false  Question is incorrect:false  Options are incorrect:true",
            stored.get("comment").asString)
        assertEquals("org-1", stored.get("orgId").asString)
        assertEquals("user-student", stored.get("user").asString)
        assertTrue(stored.get("status").asBoolean)
    }
}
