/*
 * Opens the admin's received notifications screen, waits for the one stored notification to fill
 * the list and checks that the empty-state notice is hidden. It then taps the send card and checks
 * that the notifications list activity is the one started. The backend is signed in as the admin
 * before the test and stopped after it.
 */
package com.talnenia.connect.admin.views.notification

import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.admin.views.notification.activity.AdminNotificationsListActivity
import com.talnenia.connect.admin.views.notification.activity.AdminReceivedNotificationsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend

/** The admin's bell, the notifications the institute received, and the way on to sending one. */
@RunWith(RobolectricTestRunner::class)
class ReceivedNotificationsJobTest {
    /**
     * Assigned by signIn before each test and stopped after it.
     */
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.ADMIN)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun listsTheReceivedNotificationsAndOpensSending() {
        val activity = Robolectric.buildActivity(AdminReceivedNotificationsActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(ViewIds.rvReceivedNotifications)
        // Polled because the list fills after the screen loads; once it holds one item, the empty
        // notice must be hidden.
        waitUntil("the received notifications") { rv.adapter?.itemCount == 1 }
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.llNoNotifications).visibility)

        activity.findViewById<View>(ViewIds.mcvSendNotification).performClick()
        // The started intent is recorded rather than launched, so only its target class is
        // compared.
        assertEquals(AdminNotificationsListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
