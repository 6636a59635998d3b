/*
 * Runs the daily-dose flow against a local backend signed in as the student. The course list
 * starts the hub with the course id in the "qodcourse" extra, and the hub's quiz card starts
 * InstructionsActivity with the quiz id, a "qod" start marker and a duration of 10. A
 * dailyActivity record for today stops that start. Server answers come in asynchronously, so each
 * test polls the backend's request log or the activity's started-intent queue before it asserts.
 */
package com.talnenia.connect.views.quizoftheday

import android.content.Intent
import android.view.View
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonObject
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import androidx.recyclerview.widget.RecyclerView
import com.talnenia.connect.ui.parent.instructions.InstructionsActivity
import com.talnenia.connect.views.dailydoze.DailyDozeCourseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * "Daily Dose" lists the student's courses and a tapped course opens its daily-dose hub; the hub's
 * quiz card fetches the day's quiz and opens its instructions as a ten-minute quiz of the day, unless today's quiz is
 * already done.
 */
@RunWith(RobolectricTestRunner::class)
class QuizOfTheDayActivityTest {
    /**
     * A new server for each test, made in start and shut down in stop.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Builds the hub for course-1 through the full create/start/resume setup, so its requests ask
     * for that course.
     */
    private fun hub() = Robolectric.buildActivity(QuizOfTheDayActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), QuizOfTheDayActivity::class.java).putExtra("qodcourse", "course-1")).setup().get()

    /**
     * Reads the request log while holding the backend's monitor. The week's activity counts as
     * loaded only once the hub has made that GET at least twice.
     */
    private fun activityLoaded() = synchronized(backend) { backend.log.count { it == "GET /api/v1/daily/activity" } >= 2 }

    @Test
    fun aPickedCourseOpensItsHub() {
        val courses = Robolectric.buildActivity(DailyDozeCourseActivity::class.java).setup().visible().get()
        val list = courses.findViewById<RecyclerView>(ViewIds.rvDailyDozeCourse)
        // Each poll measures and lays out the list. The RecyclerView makes no rows until it is
        // laid out, so childCount stays 0 without this.
        waitUntil("the courses") { list.measure(0, 0); list.layout(0, 0, 1000, 2000); list.childCount > 0 }
        list.getChildAt(0).findViewById<View>(ViewIds.rl_courses).performClick()
        // nextStartedActivity removes the intent from the shadow's queue, so a second read would
        // return null.
        val hub = shadowOf(courses).nextStartedActivity
        assertEquals(QuizOfTheDayActivity::class.java.name, hub.component!!.className)
        assertEquals("course-1", hub.getStringExtra("qodcourse"))
    }

    @Test
    fun theQuizCardOpensTodaysQuiz() {
        val hub = hub()
        waitUntil("the week's activity") { activityLoaded() }
        hub.findViewById<View>(ViewIds.rl_qod).performClick()
        lateinit var next: Intent
        // Because reading the intent also removes it, the predicate keeps it in next as soon as
        // one shows up.
        waitUntil("the quiz of the day") { shadowOf(hub).nextStartedActivity?.let { next = it } != null }
        assertEquals(InstructionsActivity::class.java.name, next.component!!.className)
        assertEquals("quiz-daily-1", next.getStringExtra("quiz_id"))
        assertEquals("qod", next.getStringExtra("startedby"))
        // The default of 0 means a missing extra fails the check instead of passing.
        assertEquals(10L, next.getLongExtra("duration", 0))
    }

    @Test
    fun aQuizDoneTodayIsNotOpenedAgain() {
        // Today's date is written in the dd-MM-yyyy form under the same user and course the hub
        // asks for, so the hub sees today's quiz as already done.
        backend.store.insert("dailyActivity", JsonObject().apply {
            addProperty("user", "user-student")
            addProperty("course", "course-1")
            addProperty("day", LocalDate.now().format(DateTimeFormatter.ofPattern("dd-MM-yyyy")))
            addProperty("dailyDoseType", 1)
        })
        val hub = hub()
        waitUntil("the week's activity") { activityLoaded() }
        // The pause and the looper idle let late responses and their main-thread work finish, so
        // any start would already be queued before assertNull checks.
        Thread.sleep(200)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        hub.findViewById<View>(ViewIds.rl_qod).performClick()
        Thread.sleep(300)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(hub).nextStartedActivity)
    }
}
