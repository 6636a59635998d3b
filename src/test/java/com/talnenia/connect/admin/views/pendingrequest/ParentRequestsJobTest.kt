/*
 * Tests the admin's screen for parents' requests to link a student, which has a pending tab and a
 * rejected tab in a ViewPager2. A helper waits for a tab fragment of a given type to have a view
 * whose request list holds a given count. Clicks on a row's buttons are then checked against the
 * backend's store: the batch's students array, or the status of the request whose id is preq-1.
 */
package com.talnenia.connect.admin.views.pendingrequest

import android.os.Looper
import android.view.View
import android.widget.Spinner
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.views.pendingrequest.activity.ParentPendingRequestsActivity
import com.talnenia.connect.admin.views.pendingrequest.fragment.ParentPendingBatchSelectFragment
import com.talnenia.connect.admin.views.pendingrequest.fragment.ParentPendingRequestsFragment
import com.talnenia.connect.admin.views.pendingrequest.fragment.ParentRejectedRequestsFragment
import com.talnenia.connect.row
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend
import server.Store

/**
 * A parent asks to link a new student (Neha); accepting asks for the batch she joins, rejecting moves
 * the request to the rejected tab, from where it is restored.
 */
@RunWith(RobolectricTestRunner::class)
class ParentRequestsJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    /**
     * Runs the work that clicks have posted to the main looper, such as showing a bottom sheet.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * reified T lets the wait test each fragment's runtime type. rv is assigned inside the
     * condition, and the count can only equal count once that assignment has run, so the lateinit
     * is always set when the wait returns.
     */
    private inline fun <reified T : Fragment> ParentPendingRequestsActivity.list(count: Int): RecyclerView {
        lateinit var rv: RecyclerView
        waitUntil("the ${T::class.simpleName} list") {
            // Pager fragments can exist before their view is made; requiring a view avoids
            // requireView throwing.
            val tab = supportFragmentManager.fragments.firstOrNull { it is T && it.view != null }
            tab?.requireView()?.findViewById<RecyclerView>(ViewIds.rvRequests)?.also { rv = it }?.adapter?.itemCount == count
        }
        return rv
    }

    /**
     * Looks the seeded request up in the backend's store by its _id.
     */
    private fun request() = backend.store.first("parentRequests", "_id", "preq-1")

    @Test
    fun acceptingANewStudentsRequestPutsHerInTheChosenBatch() {
        val activity = Robolectric.buildActivity(ParentPendingRequestsActivity::class.java).setup().get()
        val pending = activity.list<ParentPendingRequestsFragment>(1)
        pending.row(0).findViewById<View>(ViewIds.btnAccept).performClick()
        idle()
        // The accept click shows exactly one batch-select sheet; single fails if there is none or
        // more than one.
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<ParentPendingBatchSelectFragment>().single()
        waitUntil("the batches") { sheet.requireView().findViewById<Spinner>(ViewIds.spBatches).adapter?.count == 1 }
        // Idles again after the spinner fills, so work posted while it filled has run before
        // Select is clicked.
        idle()
        sheet.requireView().findViewById<View>(ViewIds.btnSelect).performClick()
        val batch = backend.store.first("batches", "_id", "batch-1")
        // Routes run under the backend's lock and add to this array in place
        waitUntil("Neha in the batch") { synchronized(backend) { batch.getAsJsonArray("students").any { it.asString == "user-new" } } }
    }

    @Test
    fun aRejectedRequestIsRestoredToPending() {
        val activity = Robolectric.buildActivity(ParentPendingRequestsActivity::class.java).setup().get()
        val pending = activity.list<ParentPendingRequestsFragment>(1)
        pending.row(0).findViewById<View>(ViewIds.btnReject).performClick()
        // Waits for the store to show the rejection, then for the pending list to reflect it.
        waitUntil("the rejected request") { Store.str(request(), "status") == "rejected" }
        waitUntil("the emptied pending list") { pending.adapter?.itemCount == 0 }

        // Index 1 is the rejected tab; the helper then finds its fragment by type.
        activity.findViewById<ViewPager2>(ViewIds.viewPagerPending).currentItem = 1
        val rejected = activity.list<ParentRejectedRequestsFragment>(1)
        rejected.row(0).findViewById<View>(ViewIds.btnRestore).performClick()
        waitUntil("the restored request") { Store.str(request(), "status") == "pending" }
        // Restoring only returns the request to pending; the student is not added to the batch.
        assertTrue(backend.store.first("batches", "_id", "batch-1").getAsJsonArray("students").none { it.asString == "user-new" })
    }
}
