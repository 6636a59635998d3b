/*
 * Hosts DoubtsFragment in a bare activity against a backend signed in as the student and checks
 * its pager once the subjects load. The pager must have five pages: one MyDoubtsFragment, plus one
 * SubjectDoubtFragment per subject with the subject id as its argument. The tab titles are checked
 * as well. The second test sets the global Constants.RELOAD_DOUBTS flag and then pauses and
 * resumes the host. It expects a new pager adapter that still has five pages, and resets the flag
 * in finally so later tests start with it false.
 */
package com.talnenia.connect.ui.parent.doubts

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.ui.parent.doubts.askdoubts.AskDoubtActivity
import com.talnenia.connect.ui.parent.doubts.mydoubts.MyDoubtsFragment
import com.talnenia.connect.ui.parent.doubts.subjectdoubt.SubjectDoubtFragment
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
 * The doubts tab, once the student's doubts are in, adds to "ask" and "browse" a "my doubts" page and one page per subject of the
 * student's courses, each tab named as a person reads it; the ask button opens the ask screen.
 */
@RunWith(RobolectricTestRunner::class)
class DoubtsFragmentTest {
    /**
     * Set in start and stopped in stop, so each test has its own signed-in backend.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun pagesMyDoubtsAndEachSubjectAndOpensTheAskScreen() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val tab = DoubtsFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        val pager = tab.requireView().findViewById<ViewPager>(ViewIds.viewpager)
        waitUntil("the subject pages") { pager.adapter?.count == 5 } // ask, browse, my doubts, two subjects
        // Both subject page fragments must exist before their arguments are read, so they are
        // waited for beyond the adapter count.
        waitUntil("the pages") { tab.childFragmentManager.fragments.filterIsInstance<SubjectDoubtFragment>().size == 2 }
        val pages = tab.childFragmentManager.fragments
        assertEquals(1, pages.filterIsInstance<MyDoubtsFragment>().size)
        assertEquals(listOf("subject-1", "subject-2"),
            pages.filterIsInstance<SubjectDoubtFragment>().map { it.requireArguments().getString("subjectId") })
        val tabs = tab.requireView().findViewById<TabLayout>(ViewIds.viewpagertab)
        // The test waits for the last tab's title before it reads all five.
        waitUntil("the tab names") { tabs.getTabAt(4)?.text == "Optics" }
        // MY DOUBTS is upper case, while the other titles are not.
        assertEquals(listOf("Ask a doubt", "Browse Doubts", "MY DOUBTS", "Mechanics", "Optics"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        tab.requireView().findViewById<View>(ViewIds.floating_action_button).performClick()
        assertEquals(AskDoubtActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun subjectsReloadedOnReturnKeepOnePagePerSubject() {
        // The controller is kept so that the host can be paused and resumed later.
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val tab = DoubtsFragment()
        screen.get().supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        val pager = tab.requireView().findViewById<ViewPager>(ViewIds.viewpager)
        waitUntil("the subject pages") { pager.adapter?.count == 5 }
        // The first adapter is kept to compare by identity, so the test can see the reload replace
        // it.
        val first = pager.adapter
        Constants.RELOAD_DOUBTS = true // as the ask screen leaves it after a doubt is posted
        try {
            screen.pause().resume()
            // A new adapter shows that the subjects were loaded again on resume.
            waitUntil("the reloaded pages") { pager.adapter !== first }
        } finally {
            Constants.RELOAD_DOUBTS = false
        }
        // Still five pages: the reload replaces the subject pages rather than adding a second set.
        assertEquals(5, pager.adapter!!.count)
    }
}
