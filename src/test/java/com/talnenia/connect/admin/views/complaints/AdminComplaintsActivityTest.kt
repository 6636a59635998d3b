/*
 * Drives the admin's complaints screen and the student's complaint screens against one fake
 * Backend, switching users with AppSession.logIn while the store stays shared. The first test
 * files a complaint as the student and replies twice as the admin through the reply sheet, found
 * by its fragment tag. It then reads the reply back as the student. The second test checks that an
 * empty reply is refused, even after the screen is recreated while the sheet shows.
 */
package com.talnenia.connect.admin.views.complaints

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.talnenia.connect.admin.views.complaints.activity.AdminComplaintsActivity
import com.talnenia.connect.row
import com.talnenia.connect.views.complain.ComplainActivity
import com.talnenia.connect.views.complain.ComplainListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.Backend

/**
 * The admin reads the organisation's complaints, the students' among them, and replies to one. Starts at the
 * screens (see AppSession).
 */
@RunWith(RobolectricTestRunner::class)
class AdminComplaintsActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() {
        backend.stop()
    }

    /** A student's complaint reaches the admin's list; the reply, edited once, is the one reply the student reads. */
    @Test
    fun aStudentsComplaintIsListedAndTheEditedReplyReachesTheStudent() {
        AppSession.logIn("9000000003", "student123", AppSession.STUDENT)
        val complain = Robolectric.buildActivity(ComplainActivity::class.java).setup().get()
        complain.findViewById<View>(R.id.btFees).performClick()
        complain.findViewById<EditText>(R.id.et_enter_message).setText("The fee receipt was not sent")
        complain.findViewById<View>(R.id.btUpload).performClick()
        // btNo is clicked after sending, and the wait that follows ends only once the server has
        // logged the complaint's store request.
        complain.findViewById<View>(R.id.btNo).performClick()
        waitUntil("the complaint") { backend.log.any { it.endsWith("/complaints/store") } }

        AppSession.logIn("9000000001", "admin123", AppSession.ADMIN)
        val activity = Robolectric.buildActivity(AdminComplaintsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvComplaints)
        // Two rows are expected: the seeded complaint and the one just filed, which comes second.
        waitUntil("the complaints") { list.adapter?.itemCount == 2 }
        // The lambda scrolls and fetches again on each call, because each reply brings in a new
        // adapter and an earlier row view would be stale.
        val second = { list.scrollToPosition(1); list.row(1) } // a row is a screen high
        assertEquals(listOf("Sara Student", "The fee receipt was not sent"),
            listOf(R.id.tvName, R.id.tvDetails).map { second().findViewById<TextView>(it).text.toString() })
        // There are two rounds: the first sheet opens with an empty reply and sends the first
        // text, and the second opens with that text and replaces it, so the student later sees
        // only the edited reply.
        for ((sent, reply) in listOf("" to "We will send it today", "We will send it today" to "Sent by mail today")) {
            // The current adapter is kept so the wait can tell when the list has been reloaded
            // with a new one after the reply.
            val shown = list.adapter
            second().findViewById<TextView>(R.id.tvView).performClick()
            waitUntil("the reply sheet") { activity.supportFragmentManager.findFragmentByTag("Complaint details fragment")?.view != null }
            val sheet = activity.supportFragmentManager.findFragmentByTag("Complaint details fragment")!!.requireView()
            assertEquals(sent, sheet.findViewById<EditText>(R.id.etReply).text.toString())
            sheet.findViewById<EditText>(R.id.etReply).setText(reply)
            sheet.findViewById<TextView>(R.id.tvReply).performClick()
            // Both a new adapter and the toast are required; the next round clicks a row, so it
            // must run against the reloaded list and not just after the toast.
            waitUntil("the list again") { list.adapter !== shown && ShadowToast.getTextOfLatestToast() == "Reply sent" }
        }

        AppSession.logIn("9000000003", "student123", AppSession.STUDENT)
        val mine = Robolectric.buildActivity(ComplainListActivity::class.java).setup().get()
        val rows = mine.findViewById<RecyclerView>(R.id.rvComplaints)
        waitUntil("the student's complaints") { rows.adapter?.itemCount == 2 }
        // The student's list also holds two complaints, and row 1, the one she filed, shows only
        // the last reply.
        assertEquals("Sent by mail today", rows.row(1).findViewById<TextView>(R.id.tvReply).text.toString())
    }

    @Test
    fun anEmptyReplyIsRefusedAndNothingIsStored() {
        val screen = Robolectric.buildActivity(AdminComplaintsActivity::class.java).setup()
        val list = screen.get().findViewById<RecyclerView>(R.id.rvComplaints)
        // Only the seeded complaint is listed here.
        waitUntil { list.adapter?.itemCount == 1 }
        list.row(0).findViewById<TextView>(R.id.tvView).performClick()
        waitUntil { screen.get().supportFragmentManager.fragments.isNotEmpty() }
        // Turned while the sheet shows, the screen brings the sheet back, and it still answers.
        val activity = screen.recreate().get()
        // After recreate, the restored sheet's view exists only once the fragment is created
        // again, so the wait polls until it has one.
        waitUntil { activity.supportFragmentManager.fragments.firstOrNull()?.view != null }
        activity.supportFragmentManager.fragments[0].requireView().findViewById<TextView>(R.id.tvReply).performClick()

        waitUntil { ShadowToast.getTextOfLatestToast() == "Write a reply" }
        // The reply is refused with a toast, and the seeded complaint still has no replies in the
        // store.
        assertEquals(0, backend.store.first("complaints", "_id", "complaint-1").getAsJsonArray("replies").size())

    }
}
