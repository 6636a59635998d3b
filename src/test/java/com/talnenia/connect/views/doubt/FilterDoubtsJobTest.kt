package com.talnenia.connect.views.doubt

import com.talnenia.connect.AppSession
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.utils.events.DoubtsFilterEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
 * Job 57: the student narrows browsed doubts to a subject, one of its chapters and answered ones; Done hands the
 * choice on as a DoubtsFilterEvent. The sheet is shown on a plain host, as the browse tab
 * shows it, with the session a student login leaves.
 */
@RunWith(RobolectricTestRunner::class)
class FilterDoubtsJobTest {
    private lateinit var backend: Backend
    private var posted: DoubtsFilterEvent? = null

    @Subscribe
    fun onFilter(event: DoubtsFilterEvent) {
        posted = event
    }

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
        EventBus.getDefault().register(this)
    }

    @After
    fun stop() {
        EventBus.getDefault().unregister(this)
        backend.stop()
    }

    private fun tap(rv: RecyclerView, position: Int) {
        val exactly = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
        rv.scrollToPosition(position)
        rv.measure(exactly(1000), exactly(400)); rv.layout(0, 0, 1000, 400)
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pickedSubjectChapterAndStateArePosted() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val sheet = FilterDoubtsBottomSheet()
        sheet.show(host.supportFragmentManager, "filter")
        shadowOf(Looper.getMainLooper()).idle()
        val view = sheet.requireView()
        val subjects = view.findViewById<RecyclerView>(ViewIds.rvSub)
        val chapters = view.findViewById<RecyclerView>(ViewIds.rvChap)
        waitUntil { subjects.adapter?.itemCount == 2 && chapters.adapter?.itemCount == 2 }

        tap(subjects, 1)
        waitUntil { chapters.adapter?.itemCount == 1 }
        tap(chapters, 0)
        tap(view.findViewById(ViewIds.rvQuestions), 1)
        view.findViewById<View>(ViewIds.btDone).performClick()

        assertEquals("subject-2", posted!!.sub)
        assertEquals("chapter-3", posted!!.chapt)
        assertEquals("1", posted!!.ques)
    }
}
