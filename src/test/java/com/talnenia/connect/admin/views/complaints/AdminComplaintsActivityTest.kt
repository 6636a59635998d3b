package com.talnenia.connect.admin.views.complaints

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R
import com.talnenia.connect.admin.views.complaints.activity.AdminComplaintsActivity
import com.talnenia.connect.row
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.Backend

/** K1/K2: the admin reads the organisation's complaints and replies to one. Starts at the screen (see AppSession). */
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

    @Test
    fun listsTheComplaintsAndSendsAReply() {
        val activity = Robolectric.buildActivity(AdminComplaintsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvComplaints)
        waitUntil { list.adapter?.itemCount == 1 }
        val row = list.row(0)
        assertEquals("The projector in room 2 does not work", row.findViewById<TextView>(R.id.tvDetails).text.toString())

        row.findViewById<TextView>(R.id.tvView).performClick()
        waitUntil { activity.supportFragmentManager.fragments.isNotEmpty() }
        val sheet = activity.supportFragmentManager.fragments[0].requireView()
        sheet.findViewById<EditText>(R.id.etReply).setText("It is fixed now")
        sheet.findViewById<TextView>(R.id.tvReply).performClick()

        waitUntil { ShadowToast.getTextOfLatestToast() == "Reply sent" }
        val replies = backend.store.first("complaints", "_id", "complaint-1").getAsJsonArray("replies")
        assertEquals("It is fixed now", replies[0].asJsonObject["body"].asString)
    }

    @Test
    fun anEmptyReplyIsRefusedAndNothingIsStored() {
        val activity = Robolectric.buildActivity(AdminComplaintsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvComplaints)
        waitUntil { list.adapter?.itemCount == 1 }
        list.row(0).findViewById<TextView>(R.id.tvView).performClick()
        waitUntil { activity.supportFragmentManager.fragments.isNotEmpty() }
        activity.supportFragmentManager.fragments[0].requireView().findViewById<TextView>(R.id.tvReply).performClick()

        waitUntil { ShadowToast.getTextOfLatestToast() == "Write a reply" }
        assertEquals(0, backend.store.first("complaints", "_id", "complaint-1").getAsJsonArray("replies").size())

    }
}
