/*
 * Walks the complaint screen through its steps and checks both the stored document and the listed
 * row. The fee button picks the category, an empty send is refused with a toast, a filled send
 * brings up the anonymity prompt, and answering yes submits. The stored complaint is then found in
 * the backend store by the student's userId, and the list screen is opened only afterwards, so it
 * loads the new entry. Each test gets its own student backend, stopped afterwards.
 */
package com.talnenia.connect.views.complain

import com.talnenia.connect.AppSession
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.row
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.Backend
import server.Store

/**
 * The student raises a complaint in the chat-style screen (category, text, anonymity) and finds it
 * in "My complaints". Starts at the screens with the session a student login leaves.
 */
@RunWith(RobolectricTestRunner::class)
class ComplaintJobsTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun raisedComplaintIsStoredAndListed() {
        val activity = Robolectric.buildActivity(ComplainActivity::class.java).setup().get()
        // Picks the fee category; the stored type asserted below is 0 and the list title reads
        // Fee.
        activity.findViewById<View>(ViewIds.btFees).performClick()
        // An empty complaint is refused on the screen.
        activity.findViewById<View>(ViewIds.btUpload).performClick()
        assertEquals("Please enter your complain in detail", ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(ViewIds.et_enter_message).setText("The fee receipt was not sent")
        activity.findViewById<View>(ViewIds.btUpload).performClick()
        // A non-empty message brings up the anonymity panel instead of submitting at once; the
        // complaint is sent on the answer.
        assertEquals(View.VISIBLE, activity.findViewById<View>(ViewIds.llAno).visibility)
        activity.findViewById<View>(ViewIds.btYes).performClick()

        // The seed already holds one of the student's complaints: wait for the new one.
        waitUntil { backend.store.all("complaints").count { Store.str(it, "userId") == "user-student" } == 2 }
        // last picks the newer of the student's two complaints, relying on the store's all list
        // keeping insertion order.
        val stored = backend.store.all("complaints").last { Store.str(it, "userId") == "user-student" }
        assertEquals("The fee receipt was not sent", stored.get("body").asString)
        assertEquals(0, stored.get("type").asInt)
        // True because Yes was chosen at the anonymity prompt.
        assertTrue(stored.get("anonymous").asBoolean)

        val list = Robolectric.buildActivity(ComplainListActivity::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(ViewIds.rvComplaints)
        waitUntil { (rv.adapter?.itemCount ?: 0) > 0 }
        // The last row is taken as the new complaint, which holds while the list keeps the store's
        // order.
        val row = rv.row(rv.adapter!!.itemCount - 1)
        assertEquals("The fee receipt was not sent", row.findViewById<android.widget.TextView>(ViewIds.tvDescription).text.toString())
        // The title is built from the fee category chosen at the start.
        assertEquals("Complain regarding: Fee.", row.findViewById<android.widget.TextView>(ViewIds.tvComplainTitle).text.toString())
    }
}
