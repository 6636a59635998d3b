package com.talnenia.connect.views.liveclass

import com.talnenia.connect.AppSession
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chirm.connect.R
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.views.liveclass.activity.LiveClassesActivity
import com.talnenia.connect.views.liveclass.fragment.CoachingLiveFragment
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.zoom.ZoomCallActivity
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
 * The student opens the scheduled classes, sees the batch's live class under "Coaching" and joins it: the
 * meeting's tokens are fetched and the call joins the class's meeting through the meeting SDK (a password the meeting
 * no longer has is refused). Starts at the screen with the session a student login leaves.
 */
@RunWith(RobolectricTestRunner::class)
class LiveClassesActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun batchLiveClassIsListedAndJoinOpensTheCall() {
        val activity = Robolectric.buildActivity(LiveClassesActivity::class.java).setup().visible().get()
        lateinit var list: RecyclerView
        waitUntil {
            val coaching = activity.supportFragmentManager.fragments.filterIsInstance<CoachingLiveFragment>().firstOrNull()
            coaching?.view?.let { list = it.findViewById(ViewIds.rvLiveLectureList); list.measure(0, 0); list.layout(0, 0, 1000, 1000) }
            coaching?.view != null && list.childCount > 0
        }
        val row = list.getChildAt(0)
        assertEquals("Physics: laws of motion", row.findViewById<TextView>(ViewIds.tvLiveTitle).text.toString())

        row.findViewById<TextView>(ViewIds.btJoin).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(ZoomCallActivity::class.java.name, call.component!!.className)
        assertEquals("81234567", call.getStringExtra("meetingno"))
        assertEquals("meeting-1", call.getStringExtra("zoomMeetingId"))
        assertTrue(call.getStringExtra("apikey")!!.isNotBlank())
        val screen = Robolectric.buildActivity(ZoomCallActivity::class.java, call).setup().get()
        val status = screen.findViewById<TextView>(R.id.tvStatus)
        waitUntil("the meeting") { status.text.toString() == "In meeting 81234567" }

        // The host changes the password after the list was loaded: the meeting refuses the one the list gave.
        backend.store.first("zoomMeetings", "_id", "meeting-1")!!.addProperty("password", "changed")
        row.findViewById<TextView>(ViewIds.btJoin).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val refused = Robolectric.buildActivity(ZoomCallActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        waitUntil("the refusal") { refused.findViewById<TextView>(R.id.tvStatus).text.toString() == "Wrong meeting password" }
    }
}
