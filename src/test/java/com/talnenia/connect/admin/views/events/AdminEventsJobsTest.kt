/*
 * Drives the admin event screens against a test backend: one test seeds an event, finds its row in
 * the list, opens its detail and deletes it, and the other fills in the create form and checks the
 * stored event. Each test signs in as the admin in `start` and stops the backend in `stop`. The
 * list test binds rows by hand, because Robolectric lays out no RecyclerView rows on its own.
 * `pickDateTime` works through the date dialog and then the time dialog that a field click opens,
 * in that order.
 */
package com.talnenia.connect.admin.views.events

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.events.activity.AdminEventsActivity
import com.talnenia.connect.admin.views.events.activity.CreateAdminEventActivity
import com.talnenia.connect.admin.views.batch.pickFirstOnceOffered
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.Backend

/** The admin lists the institute's events, opens one and deletes it, and creates one for a batch. */
@RunWith(RobolectricTestRunner::class)
class AdminEventsJobsTest {
    /**
     * Returned by the admin sign-in and used both to seed and read the store and to stop the
     * server after each test.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun listedEventOpensItsDetailAndIsDeleted() {
        // The seeded event's `forFaculty` link is what the detail screen is later checked to show
        // as the faculty join URL.
        backend.store.insert("events", JsonObject().apply {
            addProperty("_id", "event-admin-1"); addProperty("organisation", "org-1"); addProperty("title", "Parents meeting")
            addProperty("description", "Results of the term"); addProperty("scheduleStart", "2030-01-10T09:00:00")
            addProperty("scheduleEnd", "2030-01-10T11:00:00"); add("batches", JsonArray().apply { add("batch-1") })
            add("descriptionLink", JsonObject().apply { addProperty("forFaculty", "https://meet.example/f"); addProperty("forStudent", "") })
        })
        val activity = Robolectric.buildActivity(AdminEventsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvAdminEvents)
        // The list fills asynchronously from the server, so the test polls until at least one row
        // exists.
        waitUntil("the events") { (list.adapter?.itemCount ?: 0) > 0 }
        // The count is taken before the delete so the refetched list can be compared against it,
        // one row fewer.
        val shown = list.adapter!!.itemCount
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Each position is bound into a fresh view-type-0 holder so the row titled "Parents
        // meeting" can be found whatever its position among the events already stored.
        val row = (0 until shown).map { i -> adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, i) }.itemView }
            .first { it.findViewById<TextView>(ViewIds.tvEvent).text.toString() == "Parents meeting" }
        row.findViewById<View>(ViewIds.rlEvent).performClick()
        // Idling the main looper runs the pending work of the row click, so the "Event" fragment
        // is attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val detail = activity.supportFragmentManager.findFragmentByTag("Event")!!.requireView()
        assertEquals("https://meet.example/f", detail.findViewById<TextView>(ViewIds.tvFacultyJoinUrl).text.toString())
        detail.findViewById<View>(ViewIds.tvEventDelete).performClick()

        // The delete is confirmed in the store first, then the list is awaited separately because
        // it refetches after the deletion.
        waitUntil("the delete") { backend.store.first("events", "_id", "event-admin-1") == null }
        waitUntil("the refetched list") { list.adapter?.itemCount == shown - 1 }
    }

    @Test
    fun eventIsCreatedForTheChosenBatchAndNeedsAName() {
        val activity = Robolectric.buildActivity(CreateAdminEventActivity::class.java).setup().get()
        // Tapping create with an empty name must put an error on the name field instead of
        // submitting.
        activity.findViewById<View>(ViewIds.tvCreateEvent).performClick()
        assertNotNull(activity.findViewById<EditText>(ViewIds.etEventName).error)

        activity.findViewById<EditText>(ViewIds.etEventName).setText("Science fair")
        activity.findViewById<EditText>(ViewIds.etEventDesc).setText("Projects in the hall")
        pickDateTime(activity.findViewById(ViewIds.tvEventStart), 2030, 1, 5, 10)
        pickDateTime(activity.findViewById(ViewIds.tvEventEnd), 2030, 1, 5, 13)
        // The assertion below expects `batch-1` to be the batch chosen here.
        pickFirstOnceOffered(activity.findViewById(ViewIds.clSelectEventBatch))
        activity.findViewById<View>(ViewIds.tvCreateEvent).performClick()

        // The screen finishing is taken as the sign that the server accepted the create.
        waitUntil("the event") { activity.isFinishing }
        val event = backend.store.first("events", "title", "Science fair")
        assertEquals("batch-1", event.getAsJsonArray("batches")[0].asString)
        // Compares the timestamps as strings, which orders them only while both share one
        // fixed-width format; here 10:00 must sort before 13:00 on the same day.
        assertTrue(event.get("scheduleStart").asString < event.get("scheduleEnd").asString)
        assertFalse(event.get("isRecurring").asBoolean)
    }

    /**
     * The date dialog's positive click leads to the time dialog, so each dialog is confirmed and
     * dismissed before the next one is read with `getLatestDialog`. Android months are zero-based,
     * so `2030, 1, 5, 10` means 5 February 2030 at 10:00, with minutes fixed at 0.
     */
    private fun pickDateTime(field: TextView, year: Int, month: Int, day: Int, hour: Int) {
        field.performClick()
        val date = ShadowDialog.getLatestDialog() as DatePickerDialog
        date.updateDate(year, month, day)
        date.onClick(date, DialogInterface.BUTTON_POSITIVE)
        date.dismiss()
        val time = ShadowDialog.getLatestDialog() as TimePickerDialog
        time.updateTime(hour, 0)
        time.onClick(time, DialogInterface.BUTTON_POSITIVE)
        time.dismiss()
    }
}
