/*
 * Drives the admin's pending-students screen for batch-1 against the fake Backend that
 * AppSession.signIn returns in start and that stop shuts down after each test. Each test builds
 * the activity with the batchID extra and waits until the list holds exactly one row. It then
 * binds that row by hand through the adapter and clicks its button, waits for the empty-list view,
 * and checks the stored batch or join request.
 */
package com.talnenia.connect.admin.views.batch

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.content.Intent
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.connect.talnenia.R
import com.talnenia.connect.admin.views.batch.activity.PendingStudentsActivity
import com.talnenia.connect.admin.views.batch.fragment.RejectedStudentsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.Backend

/**
 * The admin approves a student's request to join a batch: the student joins the batch on the server and the pending
 * tab is left empty. Starts at the screen (see AppSession).
 */
@RunWith(RobolectricTestRunner::class)
class PendingStudentsActivityTest {
    /**
     * Set in start and stopped in stop, so each test gets its own server and store; reading it
     * before start throws, since it is lateinit.
     */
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
    fun approvingTheLastPendingStudentAddsThemToTheBatch() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PendingStudentsActivity::class.java).putExtra("batchID", "batch-1")
        val activity = Robolectric.buildActivity(PendingStudentsActivity::class.java, intent).setup().get()
        // The adapter fills from the server's answer, so the list is read only once it holds one
        // row; reading it right after setup could find none.
        waitUntil { activity.findViewById<RecyclerView>(R.id.rvApprovedStudents)?.adapter?.itemCount == 1 }
        val list = activity.findViewById<RecyclerView>(R.id.rvApprovedStudents)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // The row is created and bound straight from the adapter, so the click does not depend on
        // the list having laid out any child views.
        val row = adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, 0) }
        row.itemView.findViewById<ImageButton>(R.id.ibApprove).performClick()

        waitUntil { activity.findViewById<LinearLayout>(R.id.llNoItemError).visibility == View.VISIBLE }
        // After approval the student's id must be in the batch's students array and no join
        // request may be left, so approval removes the request rather than only changing it.
        val students = backend.store.first("batches", "_id", "batch-1").getAsJsonArray("students").map { it.asString }
        assertTrue("user-pending" in students)
        assertEquals(0, backend.store.all("joinRequests").size)
    }

    @Test
    fun restoringTheLastRejectedStudentEmptiesTheRejectedTab() {
        // The seeded request is marked rejected in the store before the screen loads, so it is
        // listed under the rejected tab and not the pending one.
        backend.store.first("joinRequests", "_id", "join-1").addProperty("status", "rejected")
        val intent = Intent(RuntimeEnvironment.getApplication(), PendingStudentsActivity::class.java).putExtra("batchID", "batch-1")
        val activity = Robolectric.buildActivity(PendingStudentsActivity::class.java, intent).setup().get()
        // Page 1 of the pager is the rejected tab; its fragment and view appear only after the
        // pager creates them, hence the polling below.
        activity.findViewById<ViewPager2>(R.id.viewPagerPending).currentItem = 1
        var tab: View? = null
        waitUntil("the rejected student") {
            // singleOrNull yields null while the fragment is missing, so the wait keeps polling
            // instead of throwing.
            tab = activity.supportFragmentManager.fragments.filterIsInstance<RejectedStudentsFragment>().singleOrNull()?.view
            tab?.findViewById<RecyclerView>(R.id.rvRejectedStudents)?.adapter?.itemCount == 1
        }
        val list = tab!!.findViewById<RecyclerView>(R.id.rvRejectedStudents)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, 0) }.itemView.findViewById<ImageButton>(R.id.ibRestore).performClick()

        waitUntil("the empty rejected tab") { tab!!.findViewById<LinearLayout>(R.id.llNoItemError).visibility == View.VISIBLE }
        // Restoring hides the list and sets the request's status back to pending instead of
        // deleting it.
        assertEquals(View.GONE, list.visibility)
        assertEquals("pending", backend.store.first("joinRequests", "_id", "join-1").get("status").asString)
    }
}
