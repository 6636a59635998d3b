/*
 * Tests the admin's quiz screens under Robolectric against a backend that an admin sign-in starts
 * before each test. quizTab builds the quiz screen, lets its batch spinner select a batch, moves
 * the ViewPager2 to a tab and lays the pager out until that tab's list fragment shows the expected
 * number of quizzes. A row click's recorded intent is then used to build the next screen, such as
 * actions, batches, resume, live track, unattempted or summary report. Results are checked in
 * views, dialogs, intent extras and the backend's store objects. One test also signs in as a
 * student to check the resumed attempt from her side, and another seeds Firebase live stats and
 * clears them afterwards.
 */
package com.talnenia.connect.admin.views.quiz

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonPrimitive
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.main.fragment.DeleteConfirmationFragment
import com.talnenia.connect.admin.views.quiz.activity.AdminQuizActivity
import com.talnenia.connect.admin.views.quiz.activity.EditQuizActivity
import com.talnenia.connect.admin.views.quiz.activity.QuizActionsActivity
import com.talnenia.connect.admin.views.quiz.activity.QuizBatchActivity
import com.talnenia.connect.admin.views.quiz.activity.QuizLiveTrackActivity
import com.talnenia.connect.admin.views.quiz.activity.QuizSummaryReportActivity
import com.talnenia.connect.admin.views.quiz.activity.ResumeAttemptsActivity
import com.talnenia.connect.admin.views.quiz.activity.UnattemptedResultActivity
import com.talnenia.connect.admin.views.quiz.fragment.AdminQuizListFragment
import com.talnenia.connect.quizrevamp.student.activity.QuizInstructionActivity
import com.talnenia.connect.row
import com.talnenia.connect.ui.parent.quiz.OngoingFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.Backend
import server.Store

/**
 * The admin's quizzes of the chosen batch by state (Kinematics and the revamp seed's Motion Basics
 * ongoing, Optics completed, Waves and Energy Preview upcoming, one draft), the actions a row opens, unpublishing from
 * a batch, editing a schedule, resuming an attempt, the live track of a running quiz, a completed quiz's summary report and
 * the students who did not attempt.
 */
@RunWith(RobolectricTestRunner::class)
class AdminQuizJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() {
        backend.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Walks every adapter position through row and keeps the row whose quiz name matches; single
     * throws if the name is missing or appears twice.
     */
    private fun RecyclerView.rowOf(quiz: String) =
        (0 until adapter!!.itemCount).map { row(it) }.single { it.findViewById<TextView>(ViewIds.tvQuizName).text.toString() == quiz }

    /** The quiz screen on [tab], and that tab's list once it shows [count] quizzes. */
    private fun quizTab(tab: Int, count: Int): Pair<AdminQuizActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(AdminQuizActivity::class.java).setup().get()
        // The batch spinner fills from the server; laying it out selects its first batch, as on screen.
        val batches = activity.findViewById<android.widget.Spinner>(ViewIds.spQuizBatches)
        // A null adapter counts as zero, so this waits for the batches to arrive before laying out
        // the spinner.
        waitUntil("the batches") { (batches.adapter?.count ?: 0) > 0 }
        batches.measure(0, 0)
        batches.layout(0, 0, 1080, 100)
        // Runs the selection work that the spinner's layout posted, so the chosen batch drives the
        // lists.
        idle()
        val pager = activity.findViewById<ViewPager2>(ViewIds.quizViewPager)
        pager.currentItem = tab
        lateinit var list: RecyclerView
        waitUntil("the quizzes of tab $tab") {
            // The pager makes its pages when it is laid out.
            pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            pager.layout(0, 0, 1080, 1920)
            val page = activity.supportFragmentManager.fragments.filterIsInstance<AdminQuizListFragment>()
                .firstOrNull { it.view != null && it.requireArguments().getString("state") == listOf("ongoing", "upcoming", "completed", "deleted", "draft")[tab] }
            // list is assigned inside the condition and is always set by the time the count
            // matches, so the lateinit is safe to return.
            page?.requireView()?.findViewById<RecyclerView>(ViewIds.rvQuizList)?.also { list = it }?.adapter?.itemCount == count
        }
        return activity to list
    }

    /**
     * Builds the actions screen from the intent the row click recorded, so it gets the quiz's
     * extras.
     */
    private fun actions(item: Intent) = Robolectric.buildActivity(QuizActionsActivity::class.java, item).setup().get()

    /** The actions screen the ongoing tab's row opens for the running Kinematics quiz. */
    private fun ongoingKinematics(): QuizActionsActivity {
        // The ongoing tab holds two quizzes, and the Kinematics row is picked by name.
        val (activity, list) = quizTab(0, 2)
        list.rowOf("Kinematics Test").performClick()
        return actions(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun anOngoingQuizOpensItsActionsAndAnEndedAttemptIsResumed() {
        val hub = ongoingKinematics()
        assertEquals("Kinematics Test", hub.findViewById<TextView>(ViewIds.tvQuizTitle).text.toString())
        // The report entry is hidden while the quiz is still ongoing.
        assertEquals(View.GONE, hub.findViewById<View>(ViewIds.llQuizReport).visibility)
        hub.findViewById<LinearLayout>(ViewIds.llResumeAttempts).performClick()
        val resumeIntent = shadowOf(hub).nextStartedActivity
        assertEquals(ResumeAttemptsActivity::class.java.name, resumeIntent.component!!.className)

        val resume = Robolectric.buildActivity(ResumeAttemptsActivity::class.java, resumeIntent).setup().get()
        val attempts = resume.findViewById<RecyclerView>(ViewIds.rvResumeAttempts)
        waitUntil("Sara's ended attempt") { attempts.adapter?.itemCount == 1 }
        attempts.row(0).findViewById<View>(ViewIds.btnViewStudent).performClick()
        // Resuming the ended attempt removes it from the list.
        waitUntil("the resumed attempt") { attempts.adapter?.itemCount == 0 }

        // Sara takes the quiz again from her ongoing list: she is offered her attempt back and the quiz opens on it.
        AppSession.logIn("9000000003", "student123", AppSession.STUDENT)
        Prefs.putString("current_batch_id", "batch-1")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val ongoing = OngoingFragment()
        // commitNow attaches the fragment at once, so its view exists on the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ongoing).commitNow()
        val list = ongoing.requireView().findViewById<RecyclerView>(ViewIds.quiz_recycler)
        waitUntil("Sara's quizzes") { (list.adapter?.itemCount ?: 0) > 0 }
        // Each quiz card is as tall as the list: the row is scrolled to.
        val at = { i: Int -> list.scrollToPosition(i); list.row(i) }
        // The safe call on tvHeading lets rows that lack that view be skipped rather than throw.
        val kinematics = (0 until list.adapter!!.itemCount).first { at(it).findViewById<TextView>(ViewIds.tvHeading)?.text == "Kinematics Test" }
        at(kinematics).findViewById<View>(ViewIds.cdGiveTest).performClick()
        val instructions = Robolectric.buildActivity(QuizInstructionActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        instructions.findViewById<CheckBox>(ViewIds.cbTermsAndConditions).isChecked = true
        instructions.findViewById<View>(ViewIds.btStartQuiz).performClick()
        // Starting the quiz asks first about the ended attempt; the dialog is read once it is
        // showing.
        waitUntil("the resume question") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Resume attempt from where you left.", ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The positive button accepts the resume, after which the quiz screen is started.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the quiz") { shadowOf(instructions).peekNextStartedActivity() != null }
        // The started quiz carries the resumed attempt's id; getLongExtra returns 0 if the extra
        // is missing.
        assertEquals(4001L, shadowOf(instructions).nextStartedActivity.getLongExtra("attemptId", 0))
    }

    @Test
    fun liveTrackShowsTheShareOfStudentsWhoFinished() {
        // Seeds two students' live stats under quiz-1 before the screen opens; the finally block
        // clears the node so no other test sees them.
        val stats = com.google.firebase.database.FirebaseDatabase.getInstance().reference.child("quizLiveStats").child("quiz-1")
        stats.child("user-student").child("0").setValue(mapOf("finished" to true, "name" to "Sara Student", "type" to "web"))
        stats.child("user-new").child("0").setValue(mapOf("finished" to false, "name" to "Neha New", "type" to "mobile"))
        try {
            val hub = ongoingKinematics()
            hub.findViewById<LinearLayout>(ViewIds.llLiveTrack).performClick()
            val trackIntent = shadowOf(hub).nextStartedActivity
            assertEquals(QuizLiveTrackActivity::class.java.name, trackIntent.component!!.className)
            val track = Robolectric.buildActivity(QuizLiveTrackActivity::class.java, trackIntent).setup().get()
            // One of the two seeded students has finished, so 1 of 2 shows as 50.0%.
            waitUntil("the finished share") { track.findViewById<TextView>(ViewIds.tvProgressPercent).text.toString() == "50.0%" }
        } finally {
            stats.setValue(null)
        }
    }

    @Test
    fun aCompletedQuizReportsEachResultAndListsTheStudentsWhoDidNotAttempt() {
        // Adds Neha to the batch's students in the store, so the completed quiz has a student who
        // did not attempt it.
        backend.store.first("batches", "_id", "batch-1").getAsJsonArray("students").add(JsonPrimitive("user-new"))
        // Tab 2 is the completed tab, which lists one quiz.
        val (activity, list) = quizTab(2, 1)
        list.row(0).performClick()
        val hub = actions(shadowOf(activity).nextStartedActivity)
        hub.findViewById<LinearLayout>(ViewIds.llQuizUnattempted).performClick()
        val unattemptedIntent = shadowOf(hub).nextStartedActivity
        // The unattempted entry passes the quiz id under the key "quiz id".
        assertEquals("quiz-2", unattemptedIntent.getStringExtra("quiz id"))

        val unattempted = Robolectric.buildActivity(UnattemptedResultActivity::class.java, unattemptedIntent).setup().get()
        val rows = unattempted.findViewById<RecyclerView>(ViewIds.rv_unattempted_result)
        waitUntil("Neha, who did not attempt") { rows.adapter?.itemCount == 1 }
        assertEquals("Neha New", rows.row(0).findViewById<TextView>(ViewIds.tvUnattemtedName).text.toString())

        // The summary report: each finished attempt's student and total marks (Sara's seeded 18 of 20).
        hub.findViewById<LinearLayout>(ViewIds.llQuizReport).performClick()
        val report = Robolectric.buildActivity(QuizSummaryReportActivity::class.java, shadowOf(hub).nextStartedActivity).setup().get()
        val results = report.findViewById<LinearLayout>(ViewIds.llQuizReports)
        // One child row per finished attempt; only Sara's attempt is seeded.
        waitUntil("the students' results") { results.childCount == 1 }
        assertEquals("Sara Student", results.findViewById<TextView>(ViewIds.tvQuizReportName).text.toString())
        assertEquals("18 marks", results.findViewById<TextView>(ViewIds.tvQuizReportMarks).text.toString())
    }

    @Test
    fun anUpcomingQuizIsUnpublishedFromItsBatch() {
        // The upcoming tab lists two quizzes, and Waves is picked by name.
        val (activity, list) = quizTab(1, 2)
        list.rowOf("Waves Test").performClick()
        val batchesIntent = shadowOf(activity).nextStartedActivity
        assertEquals(QuizBatchActivity::class.java.name, batchesIntent.component!!.className)
        val batches = Robolectric.buildActivity(QuizBatchActivity::class.java, batchesIntent).setup().get()
        val rows = batches.findViewById<RecyclerView>(ViewIds.rvQuizBatchList)
        waitUntil("the quiz's batch") { rows.adapter?.itemCount == 1 }
        rows.row(0).findViewById<View>(ViewIds.btnUnpublish).performClick()
        val quiz = backend.store.first("adminQuizzes", "_id", "quiz-3")
        // Unpublishing from its only batch leaves the quiz in the store with an empty schedules
        // array.
        waitUntil("the unpublished quiz") { quiz.getAsJsonArray("schedules").size() == 0 }
    }

    @Test
    fun editingAQuizChecksItsFieldsThenSavesItsNameAndDuration() {
        // The edit screen reads the quiz and its batch from these two extras.
        val intent = Intent(RuntimeEnvironment.getApplication(), EditQuizActivity::class.java)
            .putExtra("quiz id", "quiz-3").putExtra("Batch_id", "batch-1")
        val edit = Robolectric.buildActivity(EditQuizActivity::class.java, intent).setup().get()
        val name = edit.findViewById<EditText>(ViewIds.tvHEditQuizName)
        waitUntil("the quiz's details") { name.text.toString() == "Waves Test" }
        val duration = edit.findViewById<EditText>(ViewIds.tvEditQuizDuration)
        duration.setText("")
        edit.findViewById<View>(ViewIds.tvSaveQuiz).performClick()
        // An empty duration is rejected with an error on the field, before the second save below
        // changes anything.
        assertEquals("Invalid input", duration.error)

        duration.setText("40")
        name.setText("Waves and Sound")
        edit.findViewById<View>(ViewIds.tvSaveQuiz).performClick()
        val quiz = backend.store.first("adminQuizzes", "_id", "quiz-3")
        // Waits for the saved name to reach the stored quiz, then checks that the duration is
        // stored as the number 40.
        waitUntil("the saved quiz") { Store.str(quiz, "name") == "Waves and Sound" }
        assertEquals(40, quiz.get("duration").asInt)
    }

    @Test
    fun aDraftIsDeletedAfterConfirmation() {
        val (activity, list) = quizTab(4, 1)
        list.row(0).findViewById<View>(ViewIds.btnDeleteQuiz).performClick()
        idle()
        // The confirmation dialog is a child of the list fragment, so it is searched across each
        // fragment's child fragments; single expects exactly one.
        val confirm = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<DeleteConfirmationFragment>().single()
        confirm.requireView().findViewById<View>(ViewIds.btnDelete).performClick()
        val quiz = backend.store.first("adminQuizzes", "_id", "quiz-4")
        // Deleting sets a deleted flag on the stored quiz instead of removing it; has is checked
        // first so that get never reads a missing field.
        waitUntil("the deleted draft") { quiz.has("deleted") && quiz.get("deleted").asBoolean }
        waitUntil("the emptied draft list") { list.adapter?.itemCount == 0 }
    }
}
