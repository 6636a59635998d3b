package com.talnenia.connect.views.quiz

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.views.homepage.HomepageActivity
import com.talnenia.connect.ui.parent.quiz.OngoingFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.Backend

/**
 * The home's quiz tab takes the student's batch as the current
 * one and shows its quizzes as ongoing, upcoming and completed pages; when the server cannot be reached it shows the
 * no-connection strip with its retry.
 */
@RunWith(RobolectricTestRunner::class)
class QuizNewFragmentTest {
    private lateinit var backend: Backend
    private var running = true

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() {
        if (running) backend.stop()
    }

    private fun quizTab(home: HomepageActivity): QuizNewFragment {
        waitUntil("the quiz tab") { home.supportFragmentManager.fragments.any { it is QuizNewFragment && it.view != null } }
        return home.supportFragmentManager.fragments.filterIsInstance<QuizNewFragment>().single()
    }

    @Test
    fun theBatchQuizzesArePaged() {
        val home = Robolectric.buildActivity(HomepageActivity::class.java).setup().visible().get()
        val tab = quizTab(home)
        val pager = tab.requireView().findViewById<ViewPager>(ViewIds.quizViewPager)
        waitUntil("the quiz pages") { pager.adapter != null }
        assertEquals("batch-1", Prefs.getString("current_batch_id", ""))
        assertEquals(listOf("Ongoing", "Upcoming", "Completed"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() })

        // With the server gone, a retry on the ongoing page fails and shows the page's retry strip again.
        lateinit var ongoing: View
        waitUntil("the ongoing page") {
            tab.childFragmentManager.fragments.filterIsInstance<OngoingFragment>().singleOrNull()?.view?.let { ongoing = it } != null
        }
        backend.stop()
        running = false
        ongoing.findViewById<View>(ViewIds.tvRetry).performClick()
        waitUntil("the ongoing page's retry strip") { ongoing.findViewById<View>(ViewIds.ll_NoInternet).visibility == View.VISIBLE }
    }

    @Test
    fun anUnreachableServerShowsTheRetryStrip() {
        backend.stop()
        running = false
        val home = Robolectric.buildActivity(HomepageActivity::class.java).setup().visible().get()
        val strip = quizTab(home).requireView().findViewById<View>(ViewIds.ll_NoInternet)
        waitUntil("the no-connection strip") { strip.visibility == View.VISIBLE }
    }
}
