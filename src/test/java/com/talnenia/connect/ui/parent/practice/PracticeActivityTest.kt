/*
 * Exercises PracticeActivity opened on a chapter with three questions, reaching each question
 * through the fragment manager. The open helper builds the activity from the chapter extras and
 * holds until the pager adapter reports three pages. The page helper then picks the question
 * fragment by its "no" argument. Both tests answer question 1, read the scoring from the views and
 * the Constants counters, and check the stored response in the backend store.
 */
package com.talnenia.connect.ui.parent.practice

import com.talnenia.connect.AppSession
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.utils.Constants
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
 * Practising a chapter's questions (an answer is scored, its solution shown and stored under the practice
 * attempt, Next moves on), and the marking of a wrong answer (the right option is shown, the wrong count grows).
 */
@RunWith(RobolectricTestRunner::class)
class PracticeActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    private fun open(): PracticeActivity {
        val intent = Intent().putExtra("practice_topic_id", "chapter-1").putExtra("practice_type", "Chapter")
        val activity = Robolectric.buildActivity(PracticeActivity::class.java, intent).setup().get()
        waitUntil { activity.findViewById<ViewPager>(ViewIds.vpPractice).adapter?.count == 3 }
        return activity
    }

    /**
     * Matches on the "no" argument and on a created view, because requireView throws while a
     * fragment's view is null. A fragment without arguments yields null and one without "no"
     * yields 0, so neither can match a page number from 1 upward.
     */
    private fun page(activity: PracticeActivity, number: Int): View {
        lateinit var fragment: Fragment
        waitUntil {
            activity.supportFragmentManager.fragments.firstOrNull { it.arguments?.getInt("no") == number && it.view != null }
                ?.also { fragment = it } != null
        }
        return fragment.requireView()
    }

    @Test
    fun aRightAnswerIsScoredStoredAndNextMovesOn() {
        val activity = open()
        val first = page(activity, 1)
        // Option 1 is the right answer to the first question (pq-1) and option 2 a wrong one, as
        // the two tests require.
        first.findViewById<View>(ViewIds.option1_click_web).performClick()
        first.findViewById<Button>(ViewIds.submit_answer).performClick()
        assertEquals(View.VISIBLE, first.findViewById<View>(ViewIds.solution_textView).visibility)
        // Asserted straight after the click with no wait, so the counter must change during the
        // click itself. The stored response below, by contrast, is waited for.
        assertEquals(1, Constants.RIGHT_COUNT)
        waitUntil { backend.store.all("practiceResponses").any { it.get("questionId").asString == "pq-1" && it.get("correct").asBoolean } }

        // A second press of the same button moves the pager on; currentItem is zero-based, so 1
        // means question 2.
        first.findViewById<Button>(ViewIds.submit_answer).performClick()
        assertEquals(1, activity.findViewById<ViewPager>(ViewIds.vpPractice).currentItem)
    }

    @Test
    fun aWrongAnswerShowsTheRightOptionAndColoursThePick() {
        val activity = open()
        val first = page(activity, 1)
        first.findViewById<View>(ViewIds.option2_click_web).performClick()
        first.findViewById<Button>(ViewIds.submit_answer).performClick()
        assertEquals(0, Constants.RIGHT_COUNT)
        assertEquals(1, Constants.INCORRECT_COUNT)
        // corrFrame_1 belongs to option 1, the right one, and the picked option's WebView takes
        // the incorrect colour.
        assertEquals(View.VISIBLE, first.findViewById<View>(ViewIds.corrFrame_1).visibility)
        assertEquals(ContextCompat.getColor(activity, com.chirm.connect.R.color.incorrect_color),
            shadowOf(first.findViewById<WebView>(ViewIds.option2_html)).backgroundColor)
    }
}
