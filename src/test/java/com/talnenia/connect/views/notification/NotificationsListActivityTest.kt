/*
 * Checks the notification list under a student session. One notification is put straight into the
 * backend store before the screen is built, so the screen's first load can include it. The test
 * then waits for two adapter items and reads row 0's title.
 */
package com.talnenia.connect.views.notification

import com.talnenia.connect.AppSession
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonObject
import com.talnenia.connect.AppSession.waitUntil
import com.talnenia.connect.row
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.Backend

/**
 * The notification list shows what the institute sent, newest first. Starts at the screen
 * with the session a student login leaves.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationsListActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun listsTheInstitutesNotificationsNewestFirst() {
        val fresh = JsonObject()
        fresh.addProperty("organisation", "org-1")
        fresh.addProperty("title", "Test on Monday")
        fresh.addProperty("messageBody", "Chapters 1-3")
        // The inserted notification must sort ahead of the other one by this createdAt for the
        // newest-first check on row 0 to hold.
        fresh.addProperty("createdAt", "2026-12-14T09:00:00.000Z")
        backend.store.insert("notifications", fresh)

        val activity = Robolectric.buildActivity(NotificationsListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvNotifications)
        // Two items means the inserted notification plus one other already in the store; counting
        // adapter items needs no layout pass.
        waitUntil { list.adapter?.itemCount == 2 }
        val first = list.row(0)
        // The inserted title at row 0 is what shows the newest-first order.
        assertEquals("Test on Monday", first.findViewById<TextView>(ViewIds.tvTitle).text.toString())
    }
}
