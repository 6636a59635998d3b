/*
 * Adds a second finished attempt worth 32 out of 40 to the store. It then hosts DashBoardFragment
 * in a bare activity and checks the counts shown against the backend's seeded data for the
 * student. The counts are read once the lesson name shows Mechanics, which comes from the Prefs
 * written first. Finally, Continue must start PracticeDetailsActivity for the subject id in those
 * same Prefs.
 */
package com.talnenia.connect.ui.parent.dashboard

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.connect.talnenia.R.id as ViewIds
import com.github.mikephil.charting.charts.LineChart
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.ui.parent.practice.PracticeDetailsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * The student dashboard shows what the server counts for the student (finished quiz attempts and their
 * marks chart, fee due: the student's installments less those paid, attendance, doubts asked and answered), and "Continue" reopens the
 * subject last practised.
 */
@RunWith(RobolectricTestRunner::class)
class DashBoardFragmentTest {
    /**
     * Set in start and stopped in stop. The attempt inserted in the test goes into this backend's
     * store.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun showsTheStudentsCountsAndContinuesTheLastSubject() {
        // The subject id is expected in the Continue intent, and the name in the lesson label.
        Prefs.putString("studied_id", "subject-1")
        Prefs.putString("subject_studied", "Mechanics")
        // A copy of the seeded attempt with _id removed, so the insert adds a second record rather
        // than clashing with the first.
        val attempt = backend.store.first("quizAttempts", "_id", "quiz-attempt-1").deepCopy()
        attempt.remove("_id")
        attempt.addProperty("totalMarks", 32) // a quiz worth more than 20 marks
        attempt.addProperty("maxMarks", 40)
        backend.store.insert("quizAttempts", attempt)

        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dashboard = DashBoardFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, dashboard).commitNow()
        val view = dashboard.requireView()
        // The lesson name is the signal that the counts are in. Everything after it is read
        // without waiting.
        waitUntil("the counts") { view.findViewById<TextView>(ViewIds.tvLessonName).text == "Mechanics" }
        // Two attempts: the seeded one and the copy.
        assertEquals("2", view.findViewById<TextView>(ViewIds.tvAttempt).text.toString())
        assertEquals("1500/-", view.findViewById<TextView>(ViewIds.tvFees).text.toString())
        assertEquals("75%", view.findViewById<TextView>(ViewIds.tvAttendancepercent).text.toString())
        assertEquals("2", view.findViewById<TextView>(ViewIds.tvDoubts_one).text.toString())
        assertEquals("0", view.findViewById<TextView>(ViewIds.tvDoubts_two).text.toString())
        val chart = view.findViewById<LineChart>(ViewIds.chart1)
        // The first data set's points in order: the seeded attempt's 18, then the copy's 32.
        assertEquals(listOf(18f, 32f), (0 until 2).map { chart.data.getDataSetByIndex(0).getEntryForIndex(it).y })
        assertTrue(chart.axisLeft.axisMaximum >= 32f) // the higher score is drawn, not cut off at the top

        // Continue has to use the studied subject id written before the fragment was added.
        view.findViewById<android.view.View>(ViewIds.continueButton).performClick()
        val toChapters = shadowOf(host).nextStartedActivity
        assertEquals(PracticeDetailsActivity::class.java.name, toChapters.component!!.className)
        assertEquals("subject-1", toChapters.getStringExtra("subjectid"))
        // The flag is sent as the string "true", not as a boolean extra.
        assertEquals("true", toChapters.getStringExtra("isFromDashboard"))
    }
}
