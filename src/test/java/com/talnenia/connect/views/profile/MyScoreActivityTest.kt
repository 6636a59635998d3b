/*
 * Tests both tabs of the score screen under a student session. The tab pages are fragments, so
 * each wait first finds the fragment of the wanted type in the fragment manager and only then its
 * list. The page's view may not exist yet when the wait starts. The quiz test clicks a quiz and
 * builds the attempts screen from the intent it started. The practice test inserts two responses
 * first, then checks the chapter row's percentage.
 */
package com.talnenia.connect.views.profile

import com.talnenia.connect.AppSession
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.row
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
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
 * "My score" lists the quizzes the student attempted; a quiz opens its attempts with the marks. Its practice tab
 * lists the chapters practised, each with the per cent answered right. Starts at
 * the screen with the session a student login leaves.
 */
@RunWith(RobolectricTestRunner::class)
class MyScoreActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Forces a measure and a layout into 1000 by 2000 pixels so the RecyclerView creates its rows,
     * and returns the same list for chaining.
     */
    private fun RecyclerView.laidOut(): RecyclerView { measure(0, 0); layout(0, 0, 1000, 2000); return this }

    @Test
    fun attemptedQuizOpensItsMarks() {
        val scores = Robolectric.buildActivity(MyScoreActivity::class.java).setup().visible().get()
        lateinit var quizzes: RecyclerView
        waitUntil {
            // firstOrNull gives null while the fragment or its view is missing, and the poll
            // simply tries again.
            val page = scores.supportFragmentManager.fragments.filterIsInstance<QuizListFragment>().firstOrNull()?.view
            page?.let { quizzes = it.findViewById<RecyclerView>(ViewIds.rvQuizList).laidOut() }
            // quizzes is lateinit and is read only when page is non-null, which is exactly when
            // the let above has set it.
            page != null && quizzes.childCount > 0
        }
        val names = (0 until quizzes.childCount).map { quizzes.getChildAt(it).findViewById<TextView>(ViewIds.tvQuizName).text.toString() }
        // Optics Test is row 0, so the click below opens that quiz's attempts.
        assertEquals(listOf("Optics Test", "Kinematics Test"), names)

        quizzes.getChildAt(0).findViewById<android.view.View>(ViewIds.rl_QuizList).performClick()
        val attempts = Robolectric.buildActivity(QuizAttemptActivity::class.java, shadowOf(scores).nextStartedActivity).setup().visible().get()
        val list = attempts.findViewById<RecyclerView>(ViewIds.rvQuizScoreList)
        waitUntil { list.laidOut().childCount > 0 }
        // Only the text before the slash is compared, so whatever follows the slash does not
        // affect the check.
        assertEquals("18", list.getChildAt(0).findViewById<TextView>(ViewIds.tvQScore).text.toString().substringBefore("/"))
    }

    @Test
    fun practisedChaptersShowTheirScore() {
        // One right and one wrong response: 1 of 2 correct, which shows as 50.0 % below.
        for ((question, right) in listOf("pq-1" to true, "pq-2" to false)) {
            backend.store.insert("practiceResponses", JsonObject().apply {
                addProperty("userId", "user-student"); addProperty("questionId", question); addProperty("correct", right); addProperty("time", 20)
            })
        }
        val scores = Robolectric.buildActivity(MyScoreActivity::class.java).setup().visible().get()
        // Tab index 1 is the practice page; selecting it brings up the PracticeScoreFragment the
        // wait looks for.
        scores.findViewById<TabLayout>(ViewIds.scoreTab).getTabAt(1)!!.select()
        lateinit var chapters: RecyclerView
        waitUntil("the practised chapters") {
            val page = scores.supportFragmentManager.fragments.filterIsInstance<PracticeScoreFragment>().firstOrNull()?.view
            page?.let { chapters = it.findViewById(ViewIds.rvPracticeScore) }
            // Counting adapter items rather than child views means no layout pass is needed here.
            page != null && (chapters.adapter?.itemCount ?: 0) > 0
        }
        val row = chapters.row(0)
        assertEquals("Laws of Motion", row.findViewById<TextView>(ViewIds.tvQName).text.toString())
        assertEquals("50.0 %", row.findViewById<TextView>(ViewIds.tvQScore).text.toString())
    }
}
