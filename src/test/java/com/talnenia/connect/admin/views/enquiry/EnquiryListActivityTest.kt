/*
 * Seeds one enquiry, then drives the admin's enquiry list and details screens against it. The SMS
 * test opens the message sheet from the row. An empty message must be flagged with nothing stored,
 * and a sent one must land in the sms collection with the enquirer's phone. The details test
 * follows the row's view button into the details screen and deletes the enquiry from its toolbar.
 * The row helper waits for the single seeded enquiry and binds it off-screen.
 */
package com.talnenia.connect.admin.views.enquiry

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonObject
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.enquiry.activity.EnquiryDetailsActivity
import com.talnenia.connect.admin.views.enquiry.activity.EnquiryListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend

/** The admin lists the enquiries, texts an enquirer, and opens an enquiry to delete it. */
@RunWith(RobolectricTestRunner::class)
class EnquiryListActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
        // Name, phone and course sit under details; the checks below read them back from the
        // screens and from the sent message.
        backend.store.insert("enquiries", JsonObject().apply {
            addProperty("_id", "enquiry-1"); addProperty("org", "org-1"); addProperty("enquiry", "Fees for Class 11")
            addProperty("comments", "Call after 6"); addProperty("enquiryType", "Admission"); addProperty("status", 0)
            add("details", JsonObject().apply {
                addProperty("name", "Ravi Rao"); addProperty("phone", "9000000031"); addProperty("city", "Pune")
                add("course", JsonObject().apply { addProperty("_id", "course-1"); addProperty("name", "Physics") })
            })
        })
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun enquirerIsTextedAndAnEmptyMessageIsNotSent() {
        val activity = Robolectric.buildActivity(EnquiryListActivity::class.java).setup().get()
        val row = row(activity)
        assertEquals("Ravi Rao", row.findViewById<TextView>(ViewIds.tvStudentName).text.toString())
        row.findViewById<View>(ViewIds.btnSendMessage).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The row and the sheet each have a btnSendMessage; looking it up on the sheet's view
        // reaches the sheet's button.
        val sheet = activity.supportFragmentManager.findFragmentByTag("Enquiry SMS")!!.requireView()
        sheet.findViewById<View>(ViewIds.btnSendMessage).performClick()
        assertNotNull(sheet.findViewById<EditText>(ViewIds.etMessage).error)
        // Checked at once: the empty message is stopped before anything reaches the sms
        // collection.
        assertTrue(backend.store.all("sms").isEmpty())

        sheet.findViewById<EditText>(ViewIds.etMessage).setText("The fee list is at the office")
        sheet.findViewById<View>(ViewIds.btnSendMessage).performClick()
        waitUntil("the message") { backend.store.all("sms").isNotEmpty() }
        // The number texted is the seeded details.phone, since no number is typed in the sheet.
        assertEquals("9000000031", backend.store.all("sms")[0].get("phone").asString)
    }

    @Test
    fun openedEnquiryShowsItsDetailsAndIsDeleted() {
        val list = Robolectric.buildActivity(EnquiryListActivity::class.java).setup().get()
        row(list).findViewById<View>(ViewIds.btnViewEnquiry).performClick()
        val intent = shadowOf(list).nextStartedActivity
        val activity = Robolectric.buildActivity(EnquiryDetailsActivity::class.java, intent).setup().get()
        assertEquals("Ravi Rao", activity.findViewById<TextView>(ViewIds.tvStudentName).text.toString())
        assertEquals("Physics", activity.findViewById<TextView>(ViewIds.tvCourse).text.toString())
        // imgDelete is looked up inside admin_toolbar only, and the delete needs no confirmation,
        // because the wait starts straight after the click.
        activity.findViewById<View>(ViewIds.admin_toolbar).findViewById<View>(ViewIds.imgDelete).performClick()

        waitUntil("the delete") { activity.isFinishing }
        // The store ends empty, so the one seeded enquiry was removed.
        assertTrue(backend.store.all("enquiries").isEmpty())
    }

    /**
     * Waits for exactly one row, the seeded enquiry, then binds position 0 into a new holder so
     * its buttons carry the adapter's listeners.
     */
    private fun row(activity: EnquiryListActivity): View {
        val list = activity.findViewById<RecyclerView>(ViewIds.rvEnquiry)
        waitUntil("the enquiries") { list.adapter?.itemCount == 1 }
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        return adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, 0) }.itemView
    }
}
