package com.talnenia.connect.views.doubt

import com.talnenia.connect.AppSession
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend

/**
 * On the browse tab the student narrows the doubts to a subject, one of its chapters and answered (or
 * un-answered) ones with the filter sheet; the tab lists just those, and opened again starts from the stored filter.
 * Starts at the tab with the session a student login leaves.
 */
@RunWith(RobolectricTestRunner::class)
class FilterDoubtsJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    private fun tap(rv: RecyclerView, position: Int) {
        val exactly = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
        rv.scrollToPosition(position)
        rv.measure(exactly(1000), exactly(400)); rv.layout(0, 0, 1000, 400)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun browseTab(): BrowseDoubtsFragment {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        return BrowseDoubtsFragment().also { host.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
    }

    private fun listed(tab: BrowseDoubtsFragment) =
        (tab.requireView().findViewById<RecyclerView>(ViewIds.rvBrowseDoubts).adapter as NewAskedDoubtsAdapter?)?.list?.map { it.description }

    /** Opens the tab's filter sheet, taps the subject, chapter and state rows given, and Done. */
    private fun filter(tab: BrowseDoubtsFragment, subject: Int?, chapter: Int?, state: Int) {
        tab.requireView().findViewById<View>(ViewIds.btFilterDoubts).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val view = tab.childFragmentManager.findFragmentByTag("filter")!!.requireView()
        val subjects = view.findViewById<RecyclerView>(ViewIds.rvSub)
        val chapters = view.findViewById<RecyclerView>(ViewIds.rvChap)
        waitUntil("the subjects and chapters") { subjects.adapter?.itemCount == 2 && chapters.adapter?.itemCount == 2 }
        subject?.let { tap(subjects, it) }
        chapter?.let { tap(chapters, it) }
        tap(view.findViewById(ViewIds.rvQuestions), state)
        view.findViewById<View>(ViewIds.btDone).performClick()
    }

    @Test
    fun pickedSubjectChapterAndStateNarrowTheListedDoubts() {
        val friction = "Why does static friction exceed kinetic friction?"
        val ball = "Why does a ball thrown up come down?"
        val tab = browseTab()
        waitUntil("all doubts") { listed(tab) == listOf(friction, ball) }
        filter(tab, 0, 0, 1) // Mechanics, Laws of Motion, Answered
        waitUntil("the answered doubt") { listed(tab) == listOf(friction) }

        val again = browseTab()
        waitUntil("the stored filter") { listed(again) == listOf(friction) }
        filter(again, null, null, 2) // Un-Answered
        waitUntil("the unanswered doubt") { listed(again) == listOf(ball) }
    }
}
