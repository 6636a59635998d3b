/*
 * Adds a second event to the backend store beside one that is already there, then opens the events
 * screen. It checks the names and order of both rows and that they start collapsed. It then
 * expands the second row with its arrow and reads its description and link, and checks that the
 * first row's link view is gone. The list is measured and laid out by hand each time, so its
 * children exist to be counted and read.
 */
package com.talnenia.connect.views.events

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.google.gson.JsonObject
import com.talnenia.connect.AppSession
import com.talnenia.connect.AppSession.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import server.Backend

/**
 * "Events" (home drawer) lists the institute's events collapsed; the arrow opens one to show its description,
 * and the join link only where the event has one. Starts at the screen with the session a student login leaves.
 */
@RunWith(RobolectricTestRunner::class)
class EventsActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
    }

    @After
    fun stop() = backend.stop()

    @Test
    fun eventsAreListedAndOneOpens() {
        // The event is built with the same field names the store uses, including the organisation
        // "org-1" it belongs to.
        val webinar = JsonObject()
        webinar.addProperty("organisation", "org-1")
        webinar.addProperty("title", "Career webinar")
        webinar.addProperty("description", "Choosing a college")
        webinar.addProperty("scheduleStart", "2027-01-12T10:00:00.000Z")
        webinar.addProperty("scheduleEnd", "2027-01-12T11:00:00.000Z")
        webinar.addProperty("joinUrl", "https://meet.example/career")
        // Inserted before the activity is built, so the screen's first fetch already includes it.
        backend.store.insert("events", webinar)

        val activity = Robolectric.buildActivity(EventsActivity::class.java).setup().visible().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.rvStudentEvents)
        // A 3000-pixel height leaves room for both rows; childCount counts only laid-out rows, so
        // 2 means both are on screen.
        waitUntil("the events") { list.measure(0, 0); list.layout(0, 0, 1000, 3000); list.childCount == 2 }
        val rows = (0 until 2).map { list.getChildAt(it) }
        // The seeded event comes first and the inserted one second.
        assertEquals(listOf("Parent-teacher meeting", "Career webinar"),
            rows.map { it.findViewById<TextView>(ViewIds.tvEventName).text.toString() })
        assertEquals(View.GONE, rows[1].findViewById<View>(ViewIds.llExapanded).visibility)

        rows[1].findViewById<View>(ViewIds.imgDrop).performClick()
        waitUntil("the opened event") {
            // The layout is repeated on every check, because the expanded state is only read from
            // the child views that the latest layout produced.
            list.measure(0, 0); list.layout(0, 0, 1000, 3000)
            list.getChildAt(1).findViewById<View>(ViewIds.llExapanded).visibility == View.VISIBLE
        }
        val opened = list.getChildAt(1)
        assertEquals("Choosing a college", opened.findViewById<TextView>(ViewIds.tvDescription).text.toString())
        assertEquals("Join url:- https://meet.example/career", opened.findViewById<TextView>(ViewIds.tvMeetingLink).text.toString())
        // The seeded event has no link, so its link view must be gone even though its row stays
        // collapsed.
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(ViewIds.tvMeetingLink).visibility)
    }
}
