/*
 * Exercises an admin's screens for the seeded homework assignment-1: the details screen's
 * attachment, modify and delete actions, and the submissions screen's reminders, which are then
 * checked in a student's notification list. Before each test the stored homework gets one PDF
 * attachment. Every details or submissions screen a test builds is added to opened and closed in
 * the after step before the backend stops. The helper details() builds the details screen and
 * waits for its title, so tests act only after the homework has loaded.
 */
package com.talnenia.connect.admin.views.assignment

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.assignment.activity.AssignmentDetailsActivity
import com.talnenia.connect.admin.views.assignment.activity.AssignmentModifyActivity
import com.talnenia.connect.admin.views.assignment.activity.AssignmentSubmissionActivity
import com.talnenia.connect.admin.views.assignment.activity.ImageActivity
import com.talnenia.connect.row
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.views.notification.activity.ReceivedNotificationsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import server.Backend

/**
 * One homework's details (attachment, modify, delete) and reminders from its submissions screen, which the
 * student's bell lists.
 */
@RunWith(RobolectricTestRunner::class)
class HomeworkDetailJobsTest {
    private lateinit var backend: Backend
    /**
     * A getter, so each use returns the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /** The screens that take delete confirmations, closed after each test as leaving them would: left open, they
     * stay subscribed and the next test's confirmation deletes through them too. */
    private val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
        // Added to the stored record before any screen loads, so the attachment list has exactly
        // one row.
        backend.store.first("assignments", "_id", "assignment-1").add("attachements", JsonArray().apply {
            add(JsonObject().apply {
                addProperty("name", "problems.pdf"); addProperty("fileType", "application/pdf")
                addProperty("fileUrl", "http://127.0.0.1/files/problems.pdf")
            })
        })
    }

    @After
    fun stop() {
        // The screens are closed while the backend still runs, so none stays subscribed into the
        // next test.
        opened.forEach { it.close() }
        backend.stop()
    }

    @Test
    fun attachmentOpensInTheViewer() {
        val activity = details()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvAssignmentAttachment)
        // Attachments arrive from the server, so the test polls until the single one is listed.
        waitUntil("the attachments") { list.adapter?.itemCount == 1 }
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // The list is not laid out, so a holder is created and bound by hand; clicking its
        // imgAttDelete view is what opens the viewer here.
        adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, 0) }.itemView.findViewById<View>(ViewIds.imgAttDelete).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ImageActivity::class.java.name, next.component!!.className)
        // The viewer receives the stored fileUrl unchanged under Constants.URL.
        assertEquals("http://127.0.0.1/files/problems.pdf", next.getStringExtra(Constants.URL))
    }

    @Test
    fun homeworkIsModified() {
        val activity = details()
        activity.findViewById<View>(ViewIds.llModify).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(AssignmentModifyActivity::class.java.name, intent.component!!.className)
        // Built from the intent the details screen started, so the modify screen gets the same
        // homework id.
        val modify = Robolectric.buildActivity(AssignmentModifyActivity::class.java, intent).setup().get()
        // Waits for the one seeded batch to load, so the form is filled in before the title is
        // edited and saved.
        waitUntil("the batches") { modify.findViewById<Spinner>(ViewIds.spAssignmentBatch).adapter?.count == 1 }
        modify.findViewById<EditText>(ViewIds.etAssignmentTitle).setText("Motion worksheet (revised)")
        modify.findViewById<View>(ViewIds.btnSaveAssignment).performClick()

        // The screen finishing marks the save as done, and the stored title is checked after that.
        waitUntil("the update") { modify.isFinishing }
        assertEquals("Motion worksheet (revised)", backend.store.first("assignments", "_id", "assignment-1").get("title").asString)
    }

    @Test
    fun homeworkIsDeletedAfterConfirming() {
        val activity = details()
        activity.findViewById<View>(ViewIds.imgDelete).performClick()
        // Idling lets the confirmation dialog fragment attach, so it can be found by its tag
        // Delete Batch.
        shadowOf(Looper.getMainLooper()).idle()
        activity.supportFragmentManager.findFragmentByTag("Delete Batch")!!.requireView().findViewById<View>(ViewIds.btnDelete).performClick()

        // The record must first disappear from the store, and the details screen must then close
        // on its own.
        waitUntil("the delete") { backend.store.first("assignments", "_id", "assignment-1") == null }
        waitUntil("the details to close") { activity.isFinishing }
    }

    @Test
    fun studentsAreRemindedAllAtOnceAndOneByOne() {
        // The extra key assignmnetid is the one the details helper also passes.
        val intent = Intent(app, AssignmentSubmissionActivity::class.java).putExtra("assignmnetid", "assignment-1")
        val activity = Robolectric.buildActivity(AssignmentSubmissionActivity::class.java, intent).setup().also { opened += it }.get()
        waitUntil("the homework") { activity.findViewById<TextView>(ViewIds.tvAssignTitle).text.toString() == "Motion worksheet" }
        activity.findViewById<View>(ViewIds.imgNotify).performClick()
        // Each reminder shows one toast, so the counts 1 and 2 tell the reminder to all apart from
        // the reminder to one.
        waitUntil("the reminder to all") { ShadowToast.shownToastCount() == 1 }

        val list = activity.findViewById<RecyclerView>(ViewIds.rvAssignmentDetail)
        waitUntil("the submissions") { list.adapter?.itemCount == 1 }
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // A holder for submission row 0 is bound by hand, and its notify view sends the single
        // reminder.
        adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, 0) }.itemView.findViewById<View>(ViewIds.ivSubmissionNotify).performClick()
        waitUntil("the reminder to one") { ShadowToast.shownToastCount() == 2 }
        assertEquals("Student notified successfully", ShadowToast.getTextOfLatestToast())

        // After the switch to the student, the bell lists three items, and rows 1 and 2 must both
        // be the homework reminder.
        AppSession.logIn("9000000003", "student123", AppSession.STUDENT) // Sara's bell lists both reminders
        val bell = Robolectric.buildActivity(ReceivedNotificationsActivity::class.java).setup().get()
        val notes = bell.findViewById<RecyclerView>(ViewIds.rvReceivedNotifications)
        waitUntil("the student's notifications") { notes.adapter?.itemCount == 3 }
        assertEquals(List(2) { "Homework reminder: Motion worksheet" }, (1..2).map {
            notes.row(it).run { "${findViewById<TextView>(ViewIds.tvNotificationTitle).text}: ${findViewById<TextView>(ViewIds.tvNotificationText).text}" }
        })
    }

    /**
     * Builds the details screen for assignment-1, registers it in opened for closing, and returns
     * once the title has loaded.
     */
    private fun details(): AssignmentDetailsActivity {
        val intent = Intent(app, AssignmentDetailsActivity::class.java).putExtra("assignmnetid", "assignment-1")
        val activity = Robolectric.buildActivity(AssignmentDetailsActivity::class.java, intent).setup().also { opened += it }.get()
        waitUntil("the details") { activity.findViewById<TextView>(ViewIds.tvName).text.toString() == "Motion worksheet" }
        return activity
    }
}
