/*
 * Adds a copy of quiz-101 named Motion Recap, with a schedule for batch-1 that has already ended.
 * It then hosts QuizFragment and checks the batch it picks, the streak it records and its three
 * page titles. The CompletedFfragment is looked up among the tab's child fragments only after the
 * pager moves to page 2 and the main looper idles. Its single card must hide the give-test button
 * and open ShowAttemptsActivity with the quiz name.
 */
package com.talnenia.connect.ui.parent.dashboard

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.row
import com.talnenia.connect.ui.parent.quiz.CompletedFfragment
import com.talnenia.connect.ui.parent.quiz.ShowAttemptsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * The legacy quiz tab picks the student's first batch as the current one, records the day's
 * streak, and pages ongoing / upcoming / completed quizzes; a completed quiz's card (QuizzesAdapter) opens its attempts.
 */
@RunWith(RobolectricTestRunner::class)
class QuizTabTest {
    /**
     * Set in start and stopped in stop. The quiz copy and the streak record both live in this
     * backend's store.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun theTabPicksTheBatchAndPagesCompletedQuizzes() {
        // Copied with _id removed, so it is stored as a new quiz beside the seeded quiz-101.
        val recap = backend.store.first("adminQuizzes", "_id", "quiz-101").deepCopy()
        recap.remove("_id")
        recap.addProperty("name", "Motion Recap")
        val schedule = JsonObject()
        schedule.addProperty("batchId", "batch-1")
        schedule.addProperty("scheduleStart", "2020-01-01T00:00:00.000Z")
        schedule.addProperty("scheduleEnd", "2021-01-01T00:00:00.000Z")
        // A single schedule for batch-1 whose end has passed, which puts the quiz under Completed.
        recap.add("schedules", JsonArray().apply { add(schedule) })
        backend.store.insert("adminQuizzes", recap)

        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val tab = QuizFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        // The student's first batch is expected to be batch-1.
        waitUntil("the current batch") { Prefs.getString("current_batch_id", "") == "batch-1" }
        // A streak record for user-student with days "1" shows the day was recorded. days is
        // compared as a string.
        waitUntil("the streak") { backend.store.where("streaks", "userId", "user-student").any { it.get("days").asString == "1" } }
        val pager = tab.requireView().findViewById<ViewPager>(ViewIds.viewPager)
        assertEquals(listOf("Ongoing", "Upcoming", "Completed"), (0 until 3).map { pager.adapter!!.getPageTitle(it).toString() })

        // Moving to page 2 and idling the main looper makes the pager create the Completed page.
        pager.currentItem = 2
        shadowOf(Looper.getMainLooper()).idle()
        // single fails the test if the tab holds no Completed fragment or more than one.
        val completed = tab.childFragmentManager.fragments.filterIsInstance<CompletedFfragment>().single()
        val list = completed.requireView().findViewById<RecyclerView>(ViewIds.quiz_recycler)
        waitUntil("the completed quizzes") { (list.adapter?.itemCount ?: 0) > 0 }
        val card = list.row(0)
        assertEquals("Motion Recap", card.findViewById<TextView>(ViewIds.tvHeading).text.toString())
        // Exactly one completed card, so the seeded quiz-101 must not be listed under this page.
        assertEquals(1, list.adapter!!.itemCount)
        // A completed quiz offers no test to give.
        assertEquals(View.GONE, card.findViewById<View>(ViewIds.cdGiveTest).visibility)
        card.findViewById<View>(ViewIds.quiz_card).performClick()
        // The card click must start ShowAttemptsActivity with the quiz name as an extra.
        val toAttempts = shadowOf(host).nextStartedActivity
        assertEquals(ShowAttemptsActivity::class.java.name, toAttempts.component!!.className)
        assertEquals("Motion Recap", toAttempts.getStringExtra("quizName"))
    }
}
