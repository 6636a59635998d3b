/*
 * Runs a two-question sub-topic practice to its end and reads the analytics sheet that follows.
 * Each question page is found by its "no" argument with a labelled wait, answered, and submitted
 * twice. The first press scores and the second moves on. After the last question the sheet is
 * looked up as a DialogFragment tagged "analytics".
 */
package com.talnenia.connect.ui.parent.practice

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend

/** After the last practice question of a sub-topic, the analytics sheet shows the right / wrong counts. */
@RunWith(RobolectricTestRunner::class)
class PracticeAnalyticsSheetTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    private fun page(activity: PracticeActivity, number: Int): View {
        lateinit var fragment: Fragment
        waitUntil("question $number") {
            activity.supportFragmentManager.fragments.firstOrNull { it.arguments?.getInt("no") == number && it.view != null }
                ?.also { fragment = it } != null
        }
        return fragment.requireView()
    }

    @Test
    fun theLastQuestionLeadsToTheCounts() {
        val activity = Robolectric.buildActivity(PracticeActivity::class.java,
            Intent().putExtra("practice_topic_id", "subtopic-2").putExtra("practice_type", "Subtopic")).setup().get()
        waitUntil("the questions") { activity.findViewById<ViewPager>(ViewIds.vpPractice).adapter?.count == 2 }
        // Question 1 gets option 2 and question 2 gets option 1, which the counts below expect to
        // be one wrong and one right.
        for ((number, option) in listOf(1 to ViewIds.option2_click_web, 2 to ViewIds.option1_click_web)) {
            val question = page(activity, number)
            question.findViewById<View>(option).performClick()
            question.findViewById<Button>(ViewIds.submit_answer).performClick()
            question.findViewById<Button>(ViewIds.submit_answer).performClick()
            // Runs the queued main-looper work, so the pager move, or the sheet after the last
            // question, has happened before the next lookup.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The cast fails when no fragment carries the tag, so a missing sheet fails the test here.
        val sheet = activity.supportFragmentManager.findFragmentByTag("analytics") as DialogFragment
        val view = sheet.requireView()
        // One right out of two answered gives 1 / 2 = 50 percent, shown as the bare number.
        assertEquals("50", view.findViewById<TextView>(ViewIds.tvPercent).text.toString())
        assertEquals("1", view.findViewById<TextView>(ViewIds.correct_count).text.toString())
        assertEquals("1", view.findViewById<TextView>(ViewIds.incorrect_count).text.toString())
        waitUntil("the stored answers") { backend.store.all("practiceResponses").size == 2 }
    }
}
