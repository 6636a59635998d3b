/*
 * Schedules a live class from the admin's go-live screen under Robolectric against a local
 * backend. It first checks that creating with no batch is refused. It then picks the first batch
 * in the dialog, enters an email and creates the class, and asserts on the stored meeting and the
 * licence. Last, it clicks Start on the new row and checks that the start link opens.
 */
package com.talnenia.connect.admin.views.golive

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.row
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.views.golive.activity.ZoomLectureCreateActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.Backend
import server.Store

/** Going live, a class scheduled for the chosen batches on the institute's free licence, and started. */
@RunWith(RobolectricTestRunner::class)
class LiveClassJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun aLiveClassIsScheduledForTheChosenBatch() {
        val activity = Robolectric.buildActivity(ZoomLectureCreateActivity::class.java).setup().get()
        activity.findViewById<TextView>(ViewIds.btCreateLecture).performClick()
        // With no batch chosen, the create button only shows this toast, in the app's own
        // spelling.
        assertEquals("Select atleast one batch", ShadowToast.getTextOfLatestToast())

        // The click and idle are repeated inside the poll because batches load in the background,
        // and an early click can show a dialog with an empty list.
        waitUntil("the batch choice") {
            activity.findViewById<android.view.View>(ViewIds.clSelectBatch).performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            ((ShadowDialog.getLatestDialog() as? AlertDialog)?.listView?.adapter?.count ?: 0) > 0
        }
        AppSession.pickFirstInLatestDialog()
        activity.findViewById<EditText>(ViewIds.etEmail).setText("live@chirm.example")
        // The student home's seeded class already uses this licence's email: the new class is the one stored last.
        val before = backend.store.all("zoomMeetings").size
        activity.findViewById<TextView>(ViewIds.btCreateLecture).performClick()

        waitUntil("the server's answer") { ShadowToast.showedToast("Live class scheduled") }
        val meetings = backend.store.all("zoomMeetings")
        assertEquals(before + 1, meetings.size)
        // The new class is the last stored meeting, carrying the typed email and the chosen
        // batch-1. Licence lic-1 must still be active.
        assertEquals("live@chirm.example", Store.str(meetings.last(), "email"))
        assertEquals("batch-1", Store.str(meetings.last().getAsJsonArray("batches")[0].asJsonObject, "_id"))
        assertTrue(backend.store.first("zoomLicenses", "_id", "lic-1").get("active").asBoolean)

        // Start on the new class opens its start link.
        val lectures = activity.findViewById<RecyclerView>(ViewIds.rvLecture)
        waitUntil("the new class listed") { lectures.adapter?.itemCount == before + 1 }
        // Row index before is the newly added last row, which matches the meeting stored last.
        lectures.row(before).findViewById<View>(ViewIds.tvStart).performClick()
        val start = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, start.action)
        // The start link is the backend URL followed by live/, the meeting _id and /start, opened
        // with ACTION_VIEW.
        assertEquals(backend.url() + "live/" + Store.str(meetings.last(), "_id") + "/start", start.dataString)
    }
}
