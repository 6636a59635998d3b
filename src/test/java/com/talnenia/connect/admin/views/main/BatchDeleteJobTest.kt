/*
 * Drives the batch manage screen under Robolectric against a backend started for each test, and
 * judges the outcome by whether the store's batch record has gained a deletedAt field. The
 * confirmation helper taps the archive icon, drains the main looper so the confirmation fragment
 * is attached, and returns that fragment's view for the test to press Cancel or Delete. The single
 * test runs three steps in order: it cancels, then recreates the activity while the confirmation
 * is up, and then confirms on the new instance.
 */
package com.talnenia.connect.admin.views.main

import android.content.Intent
import android.os.Looper
import android.view.View
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.admin.model.batch.RespBatchesInOrganisation
import com.talnenia.connect.admin.views.batch.activity.BatchManageActivity
import com.talnenia.connect.admin.views.main.fragment.AdminDeleteConfirmationFragment
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.Backend

/** Deleting a batch from its manage screen only after the confirmation; cancelling keeps it. */
@RunWith(RobolectricTestRunner::class)
class BatchDeleteJobTest {
    /**
     * Assigned by signIn before each test and stopped after it; the test reads its store directly
     * to see what the screen wrote.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    private fun confirmation(activity: BatchManageActivity): View {
        activity.findViewById<View>(ViewIds.ivArchiveBatch).performClick()
        // The click queues the fragment transaction on the main looper, so the looper is idled
        // before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test if no confirmation fragment is attached, or if more than one is.
        return activity.supportFragmentManager.fragments.filterIsInstance<AdminDeleteConfirmationFragment>().single().requireView()
    }

    @Test
    fun aBatchIsDeletedOnlyAfterConfirmation() {
        // The Batche sent as current_batch has the same id as the batchID extra and the store row,
        // so the screen and the store refer to one batch.
        val current = RespBatchesInOrganisation.Batche("batch-1", "", listOf("course-1"), null, false, true, "Class 12 A", 1)
        val intent = Intent(RuntimeEnvironment.getApplication(), BatchManageActivity::class.java)
            .putExtra("batchID", "batch-1").putExtra("current_batch", current)
        val screen = Robolectric.buildActivity(BatchManageActivity::class.java, intent).setup()
        // The record is fetched once here, and the later checks test this object for a deletedAt
        // field.
        val batch = backend.store.first("batches", "_id", "batch-1")

        confirmation(screen.get()).findViewById<View>(ViewIds.btnCancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(batch.has("deletedAt"))

        // Turned while the confirmation shows, the screen closes it; asked again, Delete deletes and closes the screen.
        confirmation(screen.get())
        // recreate() destroys and rebuilds the activity as a configuration change would and
        // returns the new instance, which the rest of the test uses.
        val activity = screen.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.none { it is AdminDeleteConfirmationFragment })
        confirmation(activity).findViewById<View>(ViewIds.btnDelete).performClick()
        // The delete and the closing of the screen are polled with waitUntil rather than asserted
        // at once.
        waitUntil("the deleted batch") { batch.has("deletedAt") }
        waitUntil("the manage screen to close") { activity.isFinishing }
    }
}
