/*
 * Opens AttendanceActivity with no intent extras, fills the two date fields directly and presses
 * the fetch button, then counts the rows. The current batch comes only from the Prefs written in
 * setup, which also supply the toolbar heading.
 */
package com.talnenia.connect.ui.parent.profile

import com.talnenia.connect.AppSession
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.connect.talnenia.R.id as ViewIds
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.ui.parent.profile.attendance.AttendanceActivity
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
 * The attendance calendar, started as the profile screens start it (no extras), lists the current batch's
 * class days within the chosen dates.
 */
@RunWith(RobolectricTestRunner::class)
class AttendanceActivityTest {
    private lateinit var backend: Backend

    @Before
    fun start() {
        backend = AppSession.signIn(AppSession.STUDENT)
        // The batch id selects whose class days are listed; the batch name becomes the heading
        // asserted below.
        Prefs.putString("current_batch_id", "batch-1")
        Prefs.putString("current_batch", "Class 12 A")
    }

    @After
    fun stop() = backend.stop()

    /**
     * The date texts go straight into the fields, skipping any picker, before the button is
     * pressed. The activity is returned at once, and callers wait on the list themselves.
     */
    private fun show(from: String, to: String): AttendanceActivity {
        val activity = Robolectric.buildActivity(AttendanceActivity::class.java).setup().get()
        activity.findViewById<TextView>(ViewIds.start_date_text).text = from
        activity.findViewById<TextView>(ViewIds.end_date_text).text = to
        activity.findViewById<View>(ViewIds.getAttendance).performClick()
        return activity
    }

    @Test
    fun listsTheDaysOfTheCurrentBatchInTheRange() {
        val activity = show("2026-12-01", "2026-12-31")
        assertEquals("Class 12 A", activity.findViewById<TextView>(ViewIds.tvToolbarHeading).text.toString())
        val list = activity.findViewById<RecyclerView>(ViewIds.my_attendance_recycler)
        waitUntil { list.adapter?.itemCount == 4 }
    }

    @Test
    fun daysOutsideTheRangeAreLeftOut() {
        // A range that starts and ends on the same day still yields that day's row, so both ends
        // are included.
        val list = show("2026-12-02", "2026-12-02").findViewById<RecyclerView>(ViewIds.my_attendance_recycler)
        waitUntil { list.adapter?.itemCount == 1 }
    }
}
