/*
 * Tests the admin's screen for students' pending requests: approving one and searching the list.
 * pendingList waits until the pending tab's fragment has made its view, then returns that view's
 * request list. Each test reads the result both from the list's adapter and from the backend's
 * store, through the studentRequests collection and the students array of the batch whose id is
 * batch-1.
 */
package com.talnenia.connect.admin.views.pendingrequest

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.textfield.TextInputEditText
import com.talnenia.connect.admin.views.pendingrequest.activity.StudentPendingRequestsActivity
import com.talnenia.connect.admin.views.pendingrequest.fragment.StudentPendingRequestsFragment
import com.talnenia.connect.row
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.Backend

/** Students asking to join: searching the list, and approving one puts the student in the batch. */
@RunWith(RobolectricTestRunner::class)
class StudentRequestsJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Waits for a view on the fragment first, because requireView throws until the view exists;
     * the fragment is then looked up again to reach its list.
     */
    private fun pendingList(activity: StudentPendingRequestsActivity): RecyclerView {
        waitUntil("the pending tab") {
            activity.supportFragmentManager.fragments.any { it is StudentPendingRequestsFragment && it.view != null }
        }
        val tab = activity.supportFragmentManager.fragments.first { it is StudentPendingRequestsFragment }
        return tab.requireView().findViewById(ViewIds.rvRequests)
    }

    @Test
    fun approvingARequestPutsTheStudentInTheBatch() {
        val activity = Robolectric.buildActivity(StudentPendingRequestsActivity::class.java).setup().get()
        val list = pendingList(activity)
        waitUntil("Neha's request") { list.adapter?.itemCount == 1 }

        // Accepting must both empty the list and, in the backend, add the student to the batch and
        // remove the request.
        list.row(0).findViewById<View>(ViewIds.btnAccept).performClick()

        waitUntil("the emptied list") { list.adapter?.itemCount == 0 }
        val batch = backend.store.first("batches", "_id", "batch-1")
        assertTrue(batch.getAsJsonArray("students").any { it.asString == "user-new" })
        // The accepted request is removed from the store, not just marked.
        assertTrue(backend.store.all("studentRequests").isEmpty())
    }

    @Test
    fun aSearchThatMatchesNoOneEmptiesTheList() {
        val activity = Robolectric.buildActivity(StudentPendingRequestsActivity::class.java).setup().get()
        val list = pendingList(activity)
        waitUntil("Neha's request") { list.adapter?.itemCount == 1 }
        // The search field lives in the tab fragment's view, not in the activity's.
        val tab = activity.supportFragmentManager.fragments.first { it is StudentPendingRequestsFragment }

        tab.requireView().findViewById<TextInputEditText>(ViewIds.etSearch).setText("Zed")
        // "Zed" matches no request, so the list empties.
        waitUntil("the filtered list") { list.adapter?.itemCount == 0 }
        tab.requireView().findViewById<TextInputEditText>(ViewIds.etSearch).setText("neha")
        // Lowercase "neha" brings the request back, so the search ignores case.
        waitUntil("Neha again") { list.adapter?.itemCount == 1 }
        // Filtering only narrows what is shown; the stored request count stays at one.
        assertEquals(1, backend.store.all("studentRequests").size)
    }
}
