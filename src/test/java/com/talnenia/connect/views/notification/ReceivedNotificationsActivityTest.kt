/*
 * Follows the bell on the home screen to the received-notifications screen. The click is checked
 * only through the intent it starts. That same intent is then used to build the target activity,
 * as a real launch would. Once the list has rows, the first row's title and text are compared with
 * fixed strings.
 */
package com.talnenia.connect.views.notification

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.views.homepage.HomepageActivity
import com.talnenia.connect.views.notification.activity.ReceivedNotificationsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.Backend

/** The home's bell opens the notifications the student received, with their text. */
@RunWith(RobolectricTestRunner::class)
class ReceivedNotificationsActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun theBellListsReceivedNotifications() {
        val home = Robolectric.buildActivity(HomepageActivity::class.java).setup().get()
        home.findViewById<View>(ViewIds.ibNotifications).performClick()
        // nextStartedActivity takes the intent off the shadow's queue, so it is read once and kept
        // in open.
        val open = shadowOf(home).nextStartedActivity
        assertEquals(ReceivedNotificationsActivity::class.java.name, open.component!!.className)

        // Building from the captured intent carries along whatever extras the home screen put into
        // it.
        val activity = Robolectric.buildActivity(ReceivedNotificationsActivity::class.java, open).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvReceivedNotifications)
        // Rows appear only after layout, so every poll measures and lays out the list before
        // counting children; any row at all ends the wait.
        waitUntil("the notifications") { list.measure(0, 0); list.layout(0, 0, 1000, 2000); list.childCount > 0 }
        assertEquals("Holiday", list.getChildAt(0).findViewById<TextView>(ViewIds.tvNotificationTitle).text.toString())
        assertEquals("The institute is closed on Friday.",
            list.getChildAt(0).findViewById<TextView>(ViewIds.tvNotificationText).text.toString())
    }
}
