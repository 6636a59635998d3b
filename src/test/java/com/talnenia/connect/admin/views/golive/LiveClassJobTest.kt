package com.talnenia.connect.admin.views.golive

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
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

/** Job: going live, a class scheduled for the chosen batches on the institute's free licence. */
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
        assertEquals("Select atleast one batch", ShadowToast.getTextOfLatestToast())

        var dialog: AlertDialog? = null
        waitUntil("the batch choice") {
            activity.findViewById<android.view.View>(ViewIds.clSelectBatch).performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            dialog = ShadowDialog.getLatestDialog() as? AlertDialog
            (dialog?.listView?.adapter?.count ?: 0) > 0
        }
        dialog!!.listView.performItemClick(dialog!!.listView, 0, 0)
        dialog!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        activity.findViewById<EditText>(ViewIds.etEmail).setText("live@chirm.example")
        activity.findViewById<TextView>(ViewIds.btCreateLecture).performClick()

        waitUntil("the scheduled class") { backend.store.all("zoomMeetings").any { Store.str(it, "email") == "live@chirm.example" } }
        val meeting = backend.store.all("zoomMeetings").first { Store.str(it, "email") == "live@chirm.example" }
        assertEquals("batch-1", Store.str(meeting.getAsJsonArray("batches")[0].asJsonObject, "_id"))
        assertTrue(backend.store.first("zoomLicenses", "_id", "lic-1").get("active").asBoolean)
    }
}
