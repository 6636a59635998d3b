/*
 * Walks one student through a whole quiz on the seeded Backend: the ongoing list, submission, the
 * server's analysis, the review of each question, the solutions PDF and the attempts list. It then
 * switches to the parent and finds the same attempt on three parent screens. Screens are chained
 * by hand: a click records a started Intent on the shadow activity, and the test builds the next
 * activity from that Intent. Fragments sit in a bare AppCompatActivity set up by show, and waits
 * guard the steps that depend on a server reply. The score of 8 out of 11 that the chosen answers
 * produce runs through every later check.
 */
package com.talnenia.connect.quizrevamp

import com.talnenia.connect.AppSession
import android.app.DownloadManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.github.mikephil.charting.charts.LineChart
import com.talnenia.parentmodule.R.id as ParentIds
import com.talnenia.parentmodule.ui.dashboard.activity.ParentDashboardActivity
import com.talnenia.parentmodule.ui.quiz.activity.ParentAttemptedQuizzesActivity
import com.talnenia.parentmodule.ui.quiz.activity.ParentQuizAnalysisActivity
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.quizrevamp.analysis.activity.DetailedAnalysisActivity
import com.talnenia.connect.quizrevamp.analysis.activity.QuizAnalysisActivity
import com.talnenia.connect.quizrevamp.analysis.activity.TypeWiseAnalysis
import com.talnenia.connect.quizrevamp.student.activity.QuizActivity
import com.talnenia.connect.quizrevamp.student.activity.QuizInstructionActivity
import com.talnenia.connect.quizrevamp.student.fragment.QuizSummaryBottomSheet
import com.talnenia.connect.row
import com.talnenia.connect.ui.parent.quiz.OngoingFragment
import com.talnenia.connect.ui.parent.quiz.ShowAttemptsActivity
import com.talnenia.connect.ui.parent.quiz.UpcomingFragment
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.Backend
import java.net.HttpURLConnection
import java.net.URL

/**
 * As the seeded student of batch-1: the ongoing and upcoming quiz lists, the instructions with the marking
 * scheme, taking the quiz (an answer of each type, submit), the analysis the server computes from the stored answers,
 * the review of every question, the released solutions file, and the list of attempts; the parent's attempted quizzes,
 * their analysis and the dashboard's quiz chart show the attempt.
 */
@RunWith(RobolectricTestRunner::class)
class StudentQuizJobTest {
    /**
     * Signs in as the student before each test and sets current_batch_id to batch-1.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
        Prefs.putString("current_batch_id", "batch-1")
    }

    @After
    fun stop() = backend.stop()

    private fun <T : Fragment> show(fragment: T): Pair<AppCompatActivity, RecyclerView> {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so its view exists for requireView. The host is
        // returned because clicks inside the fragment record their started activities on it.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(ViewIds.quiz_recycler)
        return host to list
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The row at [position], scrolled to: each quiz card is as tall as the list. */
    private fun RecyclerView.at(position: Int) = also { scrollToPosition(position) }.row(position)

    @Test
    fun studentTakesAnOngoingQuizAndSeesTheAnalysisAndAttempts() {
        val (host, list) = show(OngoingFragment())
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        // The card's position is found by its heading, and the same index is used again later for
        // the attempts button.
        val motion = (0 until list.adapter!!.itemCount).first {
            list.at(it).findViewById<TextView>(ViewIds.tvHeading)?.text == "Motion Basics"
        }
        list.at(motion).findViewById<View>(ViewIds.cdGiveTest).performClick()
        // nextStartedActivity consumes the recorded Intent, so a later read from host sees only
        // what later clicks start.
        val toInstructions = shadowOf(host).nextStartedActivity
        assertEquals(QuizInstructionActivity::class.java.name, toInstructions.component!!.className)

        val instructions = Robolectric.buildActivity(QuizInstructionActivity::class.java, toInstructions).setup().get()
        waitUntil { instructions.findViewById<TextView>(ViewIds.tvDuration).text == "30 mins" }
        // The marking scheme comes from the server: SCQ earns 4 and loses 1.
        assertEquals(true, instructions.findViewById<TextView>(ViewIds.tvMarkingScheme).text.contains("SCQ: +4 marks, -1 negative marks"))
        instructions.findViewById<View>(ViewIds.btStartQuiz).performClick()
        idle()
        // Starting without ticking the terms box only shows this toast and opens nothing.
        assertEquals("Please accept terms and condition", ShadowToast.getTextOfLatestToast())
        instructions.findViewById<android.widget.CheckBox>(ViewIds.cbTermsAndConditions).isChecked = true
        instructions.findViewById<View>(ViewIds.btStartQuiz).performClick()
        waitUntil { shadowOf(instructions).peekNextStartedActivity() != null }
        val toQuiz = shadowOf(instructions).nextStartedActivity
        assertEquals(QuizActivity::class.java.name, toQuiz.component!!.className)

        val quiz = Robolectric.buildActivity(QuizActivity::class.java, toQuiz).setup().get()
        val options = quiz.findViewById<RecyclerView>(ViewIds.rvQuizOptions)
        waitUntil { quiz.findViewById<TextView>(ViewIds.tvQuestionPosition).text == "Question 1" && options.adapter != null }
        // Question 1 takes one option. Question 2 takes two, the first and third rows. Question 3
        // takes a typed numeric answer.
        options.row(0).findViewById<View>(ViewIds.option_web).performClick() // m/s
        quiz.findViewById<View>(ViewIds.tvNext).performClick()
        idle()
        options.row(0).findViewById<View>(ViewIds.option_web).performClick() // displacement
        options.row(2).findViewById<View>(ViewIds.option_web).performClick() // force
        quiz.findViewById<View>(ViewIds.tvNext).performClick()
        idle()
        quiz.findViewById<EditText>(ViewIds.user_answer).setText("6") // wrong, and a wrong numeric answer costs 0
        quiz.findViewById<View>(ViewIds.tvNext).performClick() // Finish
        // Finishing opens the sheet tagged Quiz summary; its yes button submits the quiz and then
        // opens the analysis.
        waitUntil { quiz.supportFragmentManager.findFragmentByTag("Quiz summary") != null }
        val summary = quiz.supportFragmentManager.findFragmentByTag("Quiz summary") as QuizSummaryBottomSheet
        summary.requireView().findViewById<View>(ViewIds.btSummaryYes).performClick()
        waitUntil { shadowOf(quiz).peekNextStartedActivity() != null }
        val toAnalysis = shadowOf(quiz).nextStartedActivity
        assertEquals(QuizAnalysisActivity::class.java.name, toAnalysis.component!!.className)

        val analysis = Robolectric.buildActivity(QuizAnalysisActivity::class.java, toAnalysis).setup().get()
        waitUntil { analysis.findViewById<TextView>(ViewIds.tvMarksScored).text.isNotEmpty() }
        // In the review below, questions 1 and 2 each score 4.0 and question 3 scores 0.0. That
        // gives 4 + 4 + 0 = 8 of a possible 11, with 2 of 3 answers correct.
        assertEquals("8/11.0", analysis.findViewById<TextView>(ViewIds.tvMarksScored).text.toString())
        assertEquals("2/3", analysis.findViewById<TextView>(ViewIds.tvCorrectAnswers).text.toString())
        analysis.findViewById<View>(ViewIds.tvSectionWiseAnalysis).performClick()
        val sections = Robolectric.buildActivity(TypeWiseAnalysis::class.java, shadowOf(analysis).nextStartedActivity).setup().get()
        // The type-wise breakdown has a single row for this quiz.
        assertEquals(1, sections.findViewById<RecyclerView>(ViewIds.rvAnalysis).adapter!!.itemCount)
        analysis.findViewById<View>(ViewIds.tvViewSolutions).performClick()
        val solutions = Robolectric.buildActivity(DetailedAnalysisActivity::class.java, shadowOf(analysis).nextStartedActivity).setup().get()
        waitUntil { solutions.findViewById<TextView>(ViewIds.tvScore).text == "Marks: 4.0" }
        // The review walks every question, the two without a description too.
        solutions.findViewById<View>(ViewIds.tvNext).performClick()
        // Question 2 also shows 4.0, so its two chosen options counted as a full answer.
        assertEquals("Marks: 4.0", solutions.findViewById<TextView>(ViewIds.tvScore).text.toString())
        solutions.findViewById<View>(ViewIds.tvNext).performClick()
        assertEquals("Question 3", solutions.findViewById<TextView>(ViewIds.tvQuestionPosition).text.toString())
        assertEquals("Marks: 0.0", solutions.findViewById<TextView>(ViewIds.tvScore).text.toString())

        // The released solutions file downloads from the address handed out.
        analysis.findViewById<View>(ViewIds.tvDownloadSolution).performClick()
        val downloads = shadowOf(analysis.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        waitUntil("the solutions download") { downloads.requestCount > 0 }
        // The DownloadManager request is only recorded, so the test fetches its URI itself and
        // expects the server to return the file.
        val file = URL(shadowOf(downloads.getRequest(0)).uri.toString()).openConnection() as HttpURLConnection
        assertEquals(200, file.responseCode)
        // Every PDF file starts with %PDF. The answer line lists question 2's correct options.
        assertTrue(file.inputStream.readBytes().decodeToString().run { startsWith("%PDF") && "Answer: Displacement, Force" in this })

        // Back on the ongoing list, the same card's attempts button opens ShowAttemptsActivity,
        // and its first row leads to the analysis again.
        list.at(motion).findViewById<View>(ViewIds.cdViewAttempts).performClick()
        val toAttempts = shadowOf(host).nextStartedActivity
        assertEquals(ShowAttemptsActivity::class.java.name, toAttempts.component!!.className)
        val attempts = Robolectric.buildActivity(ShowAttemptsActivity::class.java, toAttempts).setup().get()
        val rows = attempts.findViewById<RecyclerView>(ViewIds.rv_show_attempts)
        waitUntil { (rows.adapter?.itemCount ?: 0) > 0 }
        rows.row(0).performClick()
        assertEquals(QuizAnalysisActivity::class.java.name, shadowOf(attempts).nextStartedActivity.component!!.className)

        // The parent, having picked Sara, sees the attempt beside her earlier one, its analysis and the dashboard's chart.
        AppSession.parentPicksTheChild()
        val attempted = Robolectric.buildActivity(ParentAttemptedQuizzesActivity::class.java).setup().get()
        val quizzes = attempted.findViewById<RecyclerView>(ParentIds.rvAttemptedQuizzes)
        // There are two attempts, an earlier one from the seed and this one, which comes second.
        waitUntil("the parent's attempted quizzes") { quizzes.adapter?.itemCount == 2 }
        val row = quizzes.row(1)
        assertEquals("Motion Basics", row.findViewById<TextView>(ParentIds.tvQuizName).text.toString())
        // The parent screens format the same score differently: 8.0/11.0 in the list and 8/11 in
        // the analysis.
        assertEquals("8.0/11.0", row.findViewById<TextView>(ParentIds.tvMarks).text.toString())
        row.findViewById<View>(ParentIds.tvViewAnalysis).performClick()
        val parentAnalysis = Robolectric.buildActivity(ParentQuizAnalysisActivity::class.java, shadowOf(attempted).nextStartedActivity).setup().get()
        waitUntil("the parent's analysis") { parentAnalysis.findViewById<TextView>(ParentIds.tvQuizName).text == "Motion Basics" }
        assertEquals("8/11", parentAnalysis.findViewById<TextView>(ParentIds.tvTotalMarksScored).text.toString())
        assertEquals("2/3", parentAnalysis.findViewById<TextView>(ParentIds.tvCorrectAnswers).text.toString())
        val home = Robolectric.buildActivity(ParentDashboardActivity::class.java).setup().get()
        val chart = home.findViewById<LineChart>(ParentIds.lcQuiz)
        waitUntil("the parent's quiz chart") { chart.data?.entryCount == 2 }
        // The chart plots the score as a percentage: 8 / 11 = 0.72727…, which appears to one
        // decimal as 72.7 at the second entry.
        assertEquals(72.7f, chart.data.dataSets[0].getEntryForIndex(1).y)
    }

    @Test
    fun upcomingQuizzesAreListedApart() {
        val (_, list) = show(UpcomingFragment())
        waitUntil { (list.adapter?.itemCount ?: 0) > 0 }
        val names = (0 until list.adapter!!.itemCount).map { list.row(it).findViewById<TextView>(ViewIds.tvHeading)?.text.toString() }
        assertEquals(true, "Energy Preview" in names)
        // The ongoing quiz is not in the upcoming list.
        assertEquals(false, "Motion Basics" in names)
    }
}
