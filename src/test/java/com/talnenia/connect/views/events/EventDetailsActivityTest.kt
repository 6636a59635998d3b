/*
 * Opens the details activity with the same extras the events list and the event push put in its
 * Intent, and checks that each extra reaches its text view. It also checks that a link of only
 * spaces removes the link row from the layout.
 */
package com.talnenia.connect.views.events

import android.content.Intent
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Event details. The events list and the event push open this screen with the event's
 * extras; the test opens it the way they do.
 */
@RunWith(RobolectricTestRunner::class)
class EventDetailsActivityTest {

    /**
     * Only the joining link varies between tests; title, type and description are fixed. setup
     * runs the activity through create, start and resume, so the views are filled before the test
     * reads them.
     */
    private fun open(link: String): EventDetailsActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), EventDetailsActivity::class.java)
            .putExtra("title", "Parent-teacher meeting")
            .putExtra("type", "Meeting")
            .putExtra("desc", "Progress review")
            .putExtra("joininglink", link)
        return Robolectric.buildActivity(EventDetailsActivity::class.java, intent).setup().get()
    }

    /**
     * Returns the TextView itself, so callers can read either its text or its visibility.
     */
    private fun text(activity: EventDetailsActivity, id: Int) = activity.findViewById<TextView>(id)

    @Test
    fun showsTheTappedEventWithItsJoiningLink() {
        val activity = open("https://meet.example/abc")
        assertEquals("Parent-teacher meeting", text(activity, com.connect.talnenia.R.id.tvEventTitle).text.toString())
        assertEquals("Meeting", text(activity, com.connect.talnenia.R.id.tvEventType).text.toString())
        assertEquals("Progress review", text(activity, com.connect.talnenia.R.id.tvEventDesc).text.toString())
        // The link is shown behind a fixed "Join url:- " prefix.
        assertEquals("Join url:- https://meet.example/abc", text(activity, com.connect.talnenia.R.id.tvJoiningLink).text.toString())
    }

    @Test
    fun blankJoiningLinkHidesTheLinkRow() {
        // Two spaces rather than an empty string: whitespace alone must count as blank. GONE, not
        // INVISIBLE, means the row takes no space.
        val activity = open("  ")
        assertEquals(View.GONE, text(activity, com.connect.talnenia.R.id.tvJoiningLink).visibility)
    }
}
