/*
 * Exercises two quiz engines end to end under a student session, mostly through AppSession helpers
 * that start the quiz of the day and open the quiz from the intent they return. Results are
 * checked both in what the screens show and in what reached the backend store or request log.
 * Dialogs are read through ShadowDialog and toasts through ShadowToast. idle() runs the main
 * looper's queued work after clicks whose dialog is read next. Some tests stop the backend midway
 * to see the offline path, and the older-engine test starts it again with listen().
 */
package com.talnenia.connect.views.quiz

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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
import com.talnenia.connect.ui.parent.instructions.InstructionsActivity
import com.talnenia.connect.ui.parent.profile.ProfileActivity
import com.talnenia.connect.views.flagquestion.FlagQuestionDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
 * The legacy quiz engine as the question of the day starts it (instructions -> terms -> attempt ->
 * views.quiz.QuizActivity): a single-choice, a multiple-choice and a numeric answer, finish, and the attempt's analysis
 * and the profile's attempt count; the per-subject answer limit that the instructions forward; the timer running out;
 * an unfinished attempt resumed with its answers, and the instructions back when it cannot be looked up; and the
 * older engine (MainQuizActivity with a fragment per question type) that the instructions open for an "isold" quiz, its
 * finish tried with no connection, and flagging its current question as wrong.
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

    /**
     * Runs every task now queued on the main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The finished attempts the student's profile counts. */
    private fun profileAttempts(): Int {
        // Builds a fresh profile screen on each call and waits for the student's name, so the
        // count is read only after the profile has loaded.
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        waitUntil("the profile") { text(profile, ViewIds.studentName) == "Sara Student" }
        return text(profile, ViewIds.attempts_text).toInt()
    }

    @Test
    fun aQuestionOfTheDayAttemptShowsInTheAnalysisAndTheProfile() {
        // Taking the count first keeps the check independent of whatever number the profile starts
        // at.
        val before = profileAttempts()
        val summary = AppSession.takeQuizOfTheDay(0, listOf(0), "21") // newton right; velocity alone and 21 wrong
        waitUntil("the score") { text(summary, ViewIds.tvTotalScore) == "2" } // +4 -1 -1
        assertEquals("1", text(summary, ViewIds.tvCorrectQuestions))
        assertEquals("2", text(summary, ViewIds.tvWrongQuestion))
        // One more attempt after the quiz shows the finished attempt reached the profile's count.
        assertEquals(before + 1, profileAttempts())
    }

    @Test
    fun aRevisitedMultipleChoiceKeepsItsEarlierOption() {
        // Clicking next before any choice leaves the first question unanswered; the question
        // revisited is the second, lq-2.
        val quiz = AppSession.openQuiz(AppSession.startQuizOfTheDay())
        quiz.findViewById<View>(ViewIds.que_next).performClick()
        AppSession.choose(quiz, 0) // velocity
        quiz.findViewById<View>(ViewIds.que_next).performClick()
        quiz.findViewById<View>(ViewIds.que_prev).performClick()
        AppSession.choose(quiz, 2) // force as well
        quiz.findViewById<View>(ViewIds.que_next).performClick()
        // This passes only when a stored lq-2 response holds both options, so the second choice
        // was added to the first rather than replacing it.
        waitUntil("both options") {
            backend.store.all("legacyResponses").any { it.get("questionId").asString == "lq-2" && it.getAsJsonArray("options").size() == 2 }
        }
    }

    @Test
    fun anAnswerOverTheSubjectLimitIsRefused() {
        // A Physics limit of 1 lets one answer through, so the second choice runs into the limit.
        val quiz = AppSession.openQuiz(AppSession.startQuizOfTheDay(limit = hashMapOf("Physics" to 1)))
        AppSession.choose(quiz, 0)
        quiz.findViewById<View>(ViewIds.tvQueNext).performClick()
        AppSession.choose(quiz, 1)
        val refusal = ShadowDialog.getLatestDialog() as AlertDialog
        // The expected message keeps its two spaces before "questions", since startsWith compares
        // the text exactly.
        assertTrue(refusal.findViewById<TextView>(android.R.id.message)!!.text.startsWith("You can only attempt 1  questions"))
        waitUntil("the first answer") { backend.store.all("legacyResponses").isNotEmpty() }
        // single() shows only lq-1 was stored and the refused second answer never reached the
        // store.
        assertEquals("lq-1", backend.store.all("legacyResponses").single().get("questionId").asString)
    }

    @Test
    fun anAnsweredNumericKeepsItsAnswerAtTheSubjectLimit() {
        val quiz = AppSession.openQuiz(AppSession.startQuizOfTheDay(limit = hashMapOf("Physics" to 1)))
        // Two clicks on next with no choice reach the numeric question while nothing has been
        // answered yet.
        quiz.findViewById<View>(ViewIds.tvQueNext).performClick()
        quiz.findViewById<View>(ViewIds.tvQueNext).performClick()
        quiz.findViewById<EditText>(ViewIds.user_answer).setText("20") // the one answer the limit allows
        quiz.findViewById<View>(ViewIds.tvQueNext).performClick()
        // Runs the queued work so the dialog opened by the click is showing before it is read.
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick() // not yet
        quiz.findViewById<View>(ViewIds.tvQueNext).performClick()
        // The 20 entered at the limit is still in the field after the dialog was dismissed.
        assertEquals("20", quiz.findViewById<EditText>(ViewIds.user_answer).text.toString())
    }

    @Test
    fun whenTheTimeRunsOutTheQuizIsSubmitted() {
        // Advancing the clock 61 seconds must be enough for a quiz of duration 1 to run out and
        // show its timeout dialog.
        val quiz = AppSession.openQuiz(AppSession.startQuizOfTheDay(duration = 1L, limit = hashMapOf("Physics" to -1)))
        AppSession.choose(quiz, 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        val timeout = ShadowDialog.getLatestDialog() as Dialog
        // Submitting from the timeout dialog finishes the attempt with the one choice made.
        timeout.findViewById<View>(ViewIds.dialog_timeout_quiz_btn_submit).performClick()
        val summary = AppSession.analysisOf(quiz)
        // A single right answer with the others unanswered scores 4.
        waitUntil("the score") { text(summary, ViewIds.tvTotalScore) == "4" }
        assertEquals("1", text(summary, ViewIds.tvCorrectQuestions))
    }

    @Test
    fun anUnfinishedAttemptIsResumedWithItsAnswers() {
        // The same start intent is reused on every visit, as repeated launches of the instructions
        // would be.
        val start = Intent(RuntimeEnvironment.getApplication(), InstructionsActivity::class.java).putExtra("quiz_id", "quiz-daily-1")
            .putExtra("quiz_name", "Daily quiz").putExtra("duration", 10L).putStringArrayListExtra("quiz_ins", arrayListOf("Answer all"))
        // Each call builds a new instructions screen, ticks the terms box and taps take exam.
        fun takeExam(): InstructionsActivity {
            val instructions = Robolectric.buildActivity(InstructionsActivity::class.java, start).setup().get()
            instructions.findViewById<CheckBox>(ViewIds.cb).isChecked = true
            instructions.findViewById<View>(ViewIds.takeExamRipple).performClick()
            return instructions
        }
        val first = takeExam()
        // peek leaves the intent queued, so the next line can still take it.
        waitUntil("a new attempt") { shadowOf(first).peekNextStartedActivity() != null }
        val quiz = AppSession.openQuiz(shadowOf(first).nextStartedActivity)
        AppSession.choose(quiz, 0) // newton
        quiz.findViewById<View>(ViewIds.tvQueNext).performClick()
        waitUntil("the answer") { backend.store.all("legacyResponses").isNotEmpty() }

        val again = takeExam()
        // The second take finds the unfinished attempt and asks whether to resume it.
        waitUntil("the resume question") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Resume attempt from where you left.", ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the resumed quiz") { shadowOf(again).peekNextStartedActivity() != null }
        val resumed = AppSession.openQuiz(shadowOf(again).nextStartedActivity)
        // The attempt id kept in Prefs must be the only stored attempt's _id, so resuming reused
        // the first attempt instead of creating a second one.
        assertEquals(Prefs.getString("attempt_id", ""), backend.store.all("legacyAttempts").single().get("_id").asString)
        val newton = resumed.findViewById<RecyclerView>(ViewIds.rvOptions).row(0).findViewById<View>(ViewIds.fmPreviewOption)
        // Row 0, chosen before leaving, must come back with #C8E6C9 as its background; the cast
        // assumes a plain ColorDrawable.
        assertEquals(Color.parseColor("#C8E6C9"), (newton.background as ColorDrawable).color)

        // with no connection the attempt cannot be looked up: the instructions come back, to take the exam again
        backend.stop()
        val offline = takeExam()
        // With ll_main visible and the progress bar gone, the instructions screen is back instead
        // of a started quiz.
        waitUntil("the instructions again") { offline.findViewById<View>(ViewIds.ll_main).visibility == View.VISIBLE }
        assertEquals(View.GONE, offline.findViewById<View>(ViewIds.progressbar).visibility)
    }

    @Test
    fun theOlderEngineTakesEachTypeInItsOwnFragment() {
        // old = true makes the helper return an intent for the older engine, which
        // MainQuizActivity is built from.
        val quiz = Robolectric.buildActivity(MainQuizActivity::class.java, AppSession.startQuizOfTheDay(old = true)).setup().get()
        fun <T> page(cls: Class<T>): T {
            // Waits for a fragment of the type; single() then demands exactly one, which is cast
            // to that type.
            waitUntil(cls.simpleName) { quiz.supportFragmentManager.fragments.any { cls.isInstance(it) } }
            return cls.cast(quiz.supportFragmentManager.fragments.single { cls.isInstance(it) })
        }
        // The screen pings an outside host to tell online from offline; either way its dialog can finish the quiz.
        fun finishQuiz() {
            quiz.findViewById<View>(ViewIds.tvFinish).performClick()
            // Lets the finish dialog opened by the click show before it is read.
            idle()
            // the last alert: a screen of an earlier test that still listens may have opened a sheet on the same events
            val finish = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()
            val offline = finish.findViewById<TextView>(android.R.id.message)!!.text.startsWith("Your device is not connected")
            // The message prefix tells the offline dialog from the online one; each picks a
            // different button to finish.
            finish.getButton(if (offline) DialogInterface.BUTTON_NEGATIVE else DialogInterface.BUTTON_POSITIVE).performClick()
        }
        page(QuizScqFragment::class.java).requireView().findViewById<View>(ViewIds.option1_web).performClick() // newton
        // finishing with no connection says so and leaves the quiz open; once it is back the student goes on
        backend.stop()
        // With the backend stopped, this finish cannot reach it.
        finishQuiz()
        waitUntil("the finish error") { ShadowToast.getTextOfLatestToast() == "Could not finish the quiz, please try again" }
        assertFalse(quiz.isFinishing)
        // From here the backend answers again, which the later answers and finish rely on.
        backend.listen()
        quiz.findViewById<View>(ViewIds.que_next).performClick()
        val mcq = page(QuizMcqFragment::class.java).requireView()
        mcq.findViewById<View>(ViewIds.option1_web).performClick() // velocity
        mcq.findViewById<View>(ViewIds.option3_web).performClick() // force
        quiz.findViewById<View>(ViewIds.que_next).performClick()
        page(QuizNumeralsFragment::class.java).requireView().findViewById<EditText>(ViewIds.etNumeralAnswer).setText("20")
        // an answer the server refuses (the session has ended) says so too, and the quiz stays open
        val token = Prefs.getString("token", "")
        Prefs.putString("token", "ended")
        // Clearing toasts means the wait below can only pass on a new error toast.
        ShadowToast.reset()
        finishQuiz()
        waitUntil("the refused finish") { ShadowToast.getTextOfLatestToast() == "Could not finish the quiz, please try again" }
        assertFalse(quiz.isFinishing)
        // The saved token is put back so the later answer and finish are accepted.
        Prefs.putString("token", token)
        // going back a page sends the answer again, and does not finish the quiz on the way
        fun sent(path: String) = synchronized(backend) { backend.log.count { it.endsWith(path) } }
        // Baseline taken before going back, so only answers sent by the back press raise the
        // count.
        val answers = sent("/quiz/attempt/answer")
        quiz.findViewById<View>(ViewIds.que_prev).performClick()
        waitUntil("the answer sent again") { sent("/quiz/attempt/answer") > answers }
        // Half a second of sleeping and idling gives any stray finish request time to be logged
        // before the check.
        repeat(5) { Thread.sleep(100); idle() }
        assertEquals(0, sent("/quiz/attempt/finish"))
        quiz.findViewById<View>(ViewIds.que_next).performClick()
        finishQuiz()
        val summary = AppSession.analysisOf(quiz)
        // Three right answers at 4 each give 12.
        waitUntil("the score") { text(summary, ViewIds.tvTotalScore) == "12" }
        assertEquals("3", text(summary, ViewIds.tvCorrectQuestions))
    }

    @Test
    fun theOlderEngineFlagsTheQuestionOnScreen() {
        val quiz = Robolectric.buildActivity(MainQuizActivity::class.java, AppSession.startQuizOfTheDay(old = true)).setup().get()
        waitUntil("the first question") { quiz.supportFragmentManager.fragments.any { it is QuizScqFragment } }
        // idle below lets the flag dialog attach before it is looked up by its tag.
        quiz.findViewById<View>(ViewIds.imgFlag).performClick()
        idle()
        val flag = quiz.supportFragmentManager.findFragmentByTag("flag question") as FlagQuestionDialog
        flag.requireView().findViewById<EditText>(ViewIds.etFeedback).setText("Two options are right")
        // Only swThree is switched on, which the stored comment reports as Options are
        // incorrect:true with the other two false.
        flag.requireView().findViewById<SwitchCompat>(ViewIds.swThree).isChecked = true
        flag.requireView().findViewById<View>(ViewIds.btSubmit).performClick()
        // The dialog removing itself marks that the submit's response has come back.
        waitUntil("the flag's answer") { !flag.isAdded }

        assertEquals("flag question successfully", ShadowToast.getTextOfLatestToast())
        val stored = backend.store.all("questionFlags").single()
        assertEquals("lq-1", stored.get("flagableId").asString)
        assertEquals("SCQ", stored.get("flagableType").asString)
        // The stored comment is the feedback text followed by each switch as label:value, all
        // joined with two spaces.
        assertEquals("Two options are right  Subject is incorrect:false  Question is incorrect:false  Options are incorrect:true",
            stored.get("comment").asString)
        assertEquals("org-1", stored.get("orgId").asString)
        assertEquals("user-student", stored.get("user").asString)
        assertTrue(stored.get("status").asBoolean)
    }
}
