/*
 * Checks raising a support issue through the support screen against a test backend signed in as
 * the admin. open waits for the four concerns to load; a test then picks a concern and an issue
 * type by position, types a description and presses Send. With a description one supportIssues
 * record holding all three values is stored and the screen finishes; without one the field shows
 * an error and nothing is stored.
 */
package com.talnenia.connect.admin.views.support

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.widget.EditText
import android.widget.Spinner
import com.connect.talnenia.R.id as ViewIds
import com.google.android.material.button.MaterialButton
import com.talnenia.connect.admin.views.support.activity.SupportActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.Backend
import server.Store

/** Raising a support issue in three steps (concern, issue type, description). */
@RunWith(RobolectricTestRunner::class)
class SupportJobTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    private fun open(): SupportActivity {
        val activity = Robolectric.buildActivity(SupportActivity::class.java).setup().get()
        // Selecting by position only makes sense once all four concerns are in the adapter.
        waitUntil("the concern list") {
            activity.findViewById<Spinner>(ViewIds.spConcern).adapter?.count == 4
        }
        return activity
    }

    @Test
    fun theIssueReachesTheServerWithItsConcernAndType() {
        val activity = open()
        // Concern position 2 is expected to be stored as Payments and issue position 1 as
        // Something is broken.
        activity.findViewById<Spinner>(ViewIds.spConcern).setSelection(2)
        activity.findViewById<Spinner>(ViewIds.spIssue).setSelection(1)
        activity.findViewById<EditText>(ViewIds.etIssue).setText("Fee receipts do not open")
        waitUntil("the selections") { true }
        activity.findViewById<MaterialButton>(ViewIds.btnSend).performClick()

        waitUntil("the issue to be sent") { backend.store.all("supportIssues").isNotEmpty() }
        // single() also proves exactly one issue was sent.
        val issue = backend.store.all("supportIssues").single()
        assertEquals("Payments", Store.str(issue, "concernType"))
        assertEquals("Something is broken", Store.str(issue, "issueType"))
        assertEquals("Fee receipts do not open", Store.str(issue, "description"))
        waitUntil("the screen to close") { activity.isFinishing }
    }

    @Test
    fun withoutADescriptionNothingIsSent() {
        val activity = open()
        activity.findViewById<Spinner>(ViewIds.spConcern).setSelection(1)
        activity.findViewById<Spinner>(ViewIds.spIssue).setSelection(1)
        activity.findViewById<MaterialButton>(ViewIds.btnSend).performClick()

        // Asserted right after the click with no wait, so the error must be set by the click
        // handling itself.
        assertEquals("Please enter a description", activity.findViewById<EditText>(ViewIds.etIssue).error)
        waitUntil("the looper") { true }
        // Checked after the wait, so a send queued by the click would have had a chance to be
        // stored.
        assertTrue(backend.store.all("supportIssues").isEmpty())
    }
}
